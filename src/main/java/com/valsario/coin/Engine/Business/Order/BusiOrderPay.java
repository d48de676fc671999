/*
 * Pays orders from the balance: validate collects order_ids, amount and password, sendRequest
 * sends all three, and notifyResult posts 3050 with no payload or 3051 with the error code.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单支付（余额 KT 支付，需密码）
 */
public class BusiOrderPay extends BusinessNetBase {
    private JSONArray orderIds = new JSONArray();
    private double amount = 0;
    private String password = "";

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.payOrder(getBusinessId(), orderIds, amount, password);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        if (data.optJSONArray("order_ids") != null) {
            orderIds = data.optJSONArray("order_ids");
        }
        amount = data.optDouble("amount", amount);
        // With no default given, optString yields an empty string when password is absent,
        // replacing any earlier value.
        password = data.optString("password");
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3050
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(3051
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
