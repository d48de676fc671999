/*
 * Finishes an order. validate reads "order_id", and sendRequest passes it to
 * NetManager.finishOrder.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 完成订单(确认收货): posts 3260 with the order id, or 3261.
 */
public class BusiFinishOrder extends BusinessNetBase {
    private long orderId = 0;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.finishOrder(getBusinessId(), orderId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Keeps the previous id, starting at 0, when absent.
        orderId = data.optLong("order_id", orderId);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // The id is posted back so the listener knows which order finished.
            eventManager.postEvent(3260
                    , EventParams.setEventParams(getBusinessId(), 0, 0, orderId));
        } else {
            eventManager.postEvent(3261
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
