/*
 * Applies for after-sale service on one order. validate reads "order_id", and sendRequest passes
 * it to NetManager.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 售后服务申请: posts 3230 with the order id, or 3231.
 */
public class BusiApplyAfterSale extends BusinessNetBase {
    private long orderId = 0;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.applyAfterSale(getBusinessId(), orderId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Keeps the previous id, starting at 0, when the key is absent.
        orderId = data.optLong("order_id", orderId);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // The id is posted back so the listener can tell which order succeeded.
            eventManager.postEvent(3230
                    , EventParams.setEventParams(getBusinessId(), 0, 0, orderId));
        } else {
            eventManager.postEvent(3231
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
