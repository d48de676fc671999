/*
 * Cancels one order: validate takes order_id, sendRequest sends it, and the success event echoes
 * that same id so listeners know which order changed.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 订单取消: posts 3130 with the order id, or 3131.
 */
public class BusiOrderCancle extends BusinessNetBase {
    private long orderId = 0;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.cancelOrder(getBusinessId(), orderId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // With the current value as default, a missing order_id keeps 0 and the call goes out with
        // id 0.
        orderId = data.optLong("order_id", orderId);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3130
                    , EventParams.setEventParams(getBusinessId(), 0, 0, orderId));
        } else {
            eventManager.postEvent(3131
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
