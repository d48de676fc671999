/*
 * Asks the server for one goods item's details and posts the result. validate takes the id, and
 * sendRequest passes it to NetManager. parseResponse builds a GoodsInfo through
 * OrderParser.parseGoods, then adds the description images and the quantity totals. notifyResult
 * posts 2060 with the goods when the call succeeded, or 2061 with the error code.
 */
package com.valsario.coin.Engine.Business.Goods;

import com.valsario.coin.Data.Goods.GoodsImageInfo;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Engine.Business.Order.OrderParser;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取商品详情：图片、规格、卖家联系方式、描述图
 */
public class BusiGetGoodsDetails extends BusinessNetBase {
    /**
     * Stays 0 when the request has no "goods_id".
     */
    private long goodsId = 0;

    private GoodsInfo goods = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getGoodsDetails(getBusinessId(), goodsId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Read as a long with default 0; validate always returns true, so a missing id is still
        // sent.
        goodsId = data.optLong("goods_id", 0);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The shared goods fields come from OrderParser; only the description images and totals
        // are read here.
        goods = OrderParser.parseGoods(json);
        JSONArray jImages = json.optJSONArray("descimgs");
        // A missing "descimgs" array leaves the list as parseGoods left it; entries that are not
        // objects are skipped.
        for (int i = 0; jImages != null && i < jImages.length(); i++) {
            JSONObject jImage = jImages.optJSONObject(i);
            if (jImage != null) {
                GoodsImageInfo image = new GoodsImageInfo();
                image.width = jImage.optInt("width");
                image.height = jImage.optInt("height");
                // Missing width or height becomes 0 and a missing path becomes an empty string,
                // through optInt and optString.
                image.path = jImage.optString("path");
                goods.descimgs.add(image);
            }
        }
        // Both totals default to 0 when absent.
        goods.total_quantity = json.optInt("total_quantity");
        goods.total_sold_quantity = json.optInt("total_sold_quantity");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2060
                    , EventParams.setEventParams(getBusinessId(), 0, 0, goods));
        } else {
            eventManager.postEvent(2061
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
