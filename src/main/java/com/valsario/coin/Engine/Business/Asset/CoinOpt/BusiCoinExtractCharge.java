/*
 * Asks the server for the fee and amount limits on a withdrawal of one coin type to one address.
 * It posts them in an OrderSummary as event 3160, or an error code as event 3161. validate sets
 * the type and address before sendRequest uses them, and parseResponse fills the summary from the
 * reply.
 */
package com.valsario.coin.Engine.Business.Asset.CoinOpt;

import com.valsario.coin.Data.Asset.order.OrderSummary;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 提币手续费及限额
 */
public class BusiCoinExtractCharge extends BusinessNetBase {
    private int type = 0;
    private String channelAddress = "";
    /**
     * Null until a reply is parsed.
     */
    private OrderSummary extractLimit;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getCoinExtractCharge(getBusinessId(), type, channelAddress);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        type = data.optInt("type", type);
        channelAddress = data.optString("channel_address", channelAddress);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // OrderSummary carries the limits: fee type 0 is fixed, 1 a rate; max < 0 means no cap.
        extractLimit = new OrderSummary();
        // Falls back to the requested type when the reply omits coin_type.
        extractLimit.coinType = json.optInt("coin_type", type);
        extractLimit.feeType = json.optInt("fee_type", 0);
        extractLimit.feeValue = json.optDouble("fee_value", 0.0);
        extractLimit.minAmount = json.optDouble("min_amount", 0.0);
        // For example, with fee type 1 and a value of 0.01, a withdrawal of 500 has a fee of 5; a
        // missing max_amount defaults to -1, which means no cap.
        extractLimit.maxAmount = json.optDouble("max_amount", -1.0);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3160
                    , EventParams.setEventParams(getBusinessId(), 0, 0, extractLimit));
        } else {
            eventManager.postEvent(3161
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
