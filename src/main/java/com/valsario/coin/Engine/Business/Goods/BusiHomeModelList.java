/*
 * Fetches the home modules, each a type, a cover and a row of goods cards, and posts them as one
 * list. parseResponse builds a HomeModel per object in "list", reusing
 * BusiHomeGoodsList.parseGoodsItems for each module's "goods". notifyResult posts 2052 with the
 * list or 2053 with the error code.
 */
package com.valsario.coin.Engine.Business.Goods;

import com.valsario.coin.Data.Goods.HomeModel;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页模块列表：每个模块一张封面和它的一排商品
 */
public class BusiHomeModelList extends BusinessNetBase {
    private List<HomeModel> models = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getHomeModelList(getBusinessId());
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A new list per reply; a missing "list" posts an empty list rather than null.
        models = new ArrayList<HomeModel>();
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jModel = jArray.optJSONObject(i);
            if (jModel != null) {
                HomeModel model = new HomeModel();
                // A missing "type" becomes 0.
                model.type = jModel.optInt("type");
                model.coverUrl = jModel.optString("cover");
                // A module without "goods" gets an empty list.
                model.goodsList = BusiHomeGoodsList.parseGoodsItems(jModel.optJSONArray("goods"));
                models.add(model);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2052
                    , EventParams.setEventParams(getBusinessId(), 0, 0, models));
        } else {
            eventManager.postEvent(2053
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
