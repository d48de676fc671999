package com.valsario.coin.Engine.Business.Goods;

import com.valsario.coin.Data.Goods.GoodsImageInfo;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 获取商品详情：图片、规格、卖家联系方式、描述图
 */
public class BusiGetGoodsDetails extends BusinessNetBase {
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
        goodsId = data.optLong("goods_id", 0);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        goods = new GoodsInfo();
        goods.id = json.optLong("id");
        goods.user_id = json.optString("user_id");
        goods.title = json.optString("title");
        goods.info = json.optString("info");
        readStrings(json.optJSONArray("images"), goods.images);
        JSONArray jImages = json.optJSONArray("descimgs");
        for (int i = 0; jImages != null && i < jImages.length(); i++) {
            JSONObject jImage = jImages.optJSONObject(i);
            if (jImage != null) {
                GoodsImageInfo image = new GoodsImageInfo();
                image.width = jImage.optInt("width");
                image.height = jImage.optInt("height");
                image.path = jImage.optString("path");
                goods.descimgs.add(image);
            }
        }
        goods.total_quantity = json.optInt("total_quantity");
        goods.total_sold_quantity = json.optInt("total_sold_quantity");
        JSONArray jModels = json.optJSONArray("models");
        for (int i = 0; jModels != null && i < jModels.length(); i++) {
            JSONObject m = jModels.optJSONObject(i);
            if (m != null) {
                GoodsModelInfo model = new GoodsModelInfo();
                model.id = m.optLong("id");
                model.product_id = m.optLong("product_id");
                model.title = m.optString("title");
                model.info = m.optString("info");
                readStrings(m.optJSONArray("images"), model.images);
                model.cost_price = m.optDouble("cost_price", 0.0);
                model.sale_price = m.optDouble("sale_price", 0.0);
                model.rebat = m.optDouble("rebat", 0.0);
                model.quantity = m.optInt("quantity");
                model.sold_quantity = m.optInt("sold_quantity");
                model.is_limit = m.optBoolean("is_limit");
                model.vendibility_quantity = m.optInt("vendibility_quantity");
                goods.models.add(model);
            }
        }
        goods.defmodel = json.optLong("defmodel");
        goods.canreturn = json.optBoolean("canreturn");
        goods.virtual = json.optBoolean("virtual");
        goods.contact_name = json.optString("contact_name");
        goods.contact_email = json.optString("contact_email");
        goods.contact_phone = json.optString("contact_phone");
        goods.contact_qq = json.optString("contact_qq");
    }

    private static void readStrings(JSONArray jArray, List<String> out) {
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            out.add(jArray.optString(i));
        }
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
