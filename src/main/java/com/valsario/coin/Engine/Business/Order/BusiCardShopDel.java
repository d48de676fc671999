/*
 * Deletes cart rows by id. validate takes the "order_ids" array, and sendRequest hands it to
 * NetManager.delCartRows.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 删除购物车商品
 */
public class BusiCardShopDel extends BusinessNetBase {
    /**
     * Starts empty, so a request without ids sends an empty array.
     */
    private JSONArray orderIds = new JSONArray();

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.delCartRows(getBusinessId(), orderIds);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // A missing or non-array value keeps the previous array.
        if (data.optJSONArray("order_ids") != null) {
            orderIds = data.optJSONArray("order_ids");
        }
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3280
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(3281
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
