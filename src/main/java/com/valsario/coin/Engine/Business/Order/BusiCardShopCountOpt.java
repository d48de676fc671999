/*
 * Changes the count of one cart row. validate reads the row id, the current count and the
 * operation. sendRequest sends them, and parseResponse turns the reply into an OrderInfo that
 * notifyResult posts as 3020, or posts 3021 with the error code.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 修改购物车商品数：opt_type 1 加一，2 减一
 */
public class BusiCardShopCountOpt extends BusinessNetBase {
    private long orderId = 0;
    private int curCount = 0;
    private int optType = 0;

    private OrderInfo order = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        // The current count is sent along with the operation, not a target count.
        request.updateCartCount(getBusinessId(), orderId, curCount, optType);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // All three default to 0 when absent, so a request without "opt_type" sends 0.
        orderId = data.optLong("order_id");
        curCount = data.optInt("cur_count");
        optType = data.optInt("opt_type");
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The reply is the changed cart row.
        order = OrderParser.parseCartRow(json);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // The parsed row is posted so the listener can update that row.
            eventManager.postEvent(3020
                    , EventParams.setEventParams(getBusinessId(), 0, 0, order));
        } else {
            eventManager.postEvent(3021
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
