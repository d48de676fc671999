/*
 * Deletes several orders in one call: validate keeps the order_ids array as given, sendRequest
 * sends it unchanged, and the success event hands that same array back to listeners.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 删除订单: deletes the orders of "order_ids"; posts 3140 with the ids, or 3141.
 */
public class BusiOrderDel extends BusinessNetBase {
    private JSONArray orderIds = new JSONArray();

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.deleteOrders(getBusinessId(), orderIds);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        JSONArray ids = data.optJSONArray("order_ids");
        // A missing or non-array order_ids leaves the empty array from the field, so the request
        // still goes out, with no ids.
        if (ids != null) {
            orderIds = ids;
        }
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3140
                    , EventParams.setEventParams(getBusinessId(), 0, 0, orderIds));
        } else {
            eventManager.postEvent(3141
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
