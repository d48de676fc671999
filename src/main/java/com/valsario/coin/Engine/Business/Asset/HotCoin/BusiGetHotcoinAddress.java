/*
 * Fetches an address over the network and reports it as an event. sendRequest asks the shared
 * request object for it under this business id, and parseResponse keeps the "address" string.
 * notifyResult then posts event 3320 carrying that address on success, or 3321 carrying errorCode
 * on failure.
 */
package com.valsario.coin.Engine.Business.Asset.HotCoin;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取HotCoin地址
 */
public class BusiGetHotcoinAddress extends BusinessNetBase {

    private String address;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getHotCoinAddress(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!success) {
            return;
        }
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // optString gives an empty string when "address" is absent, so listeners on 3320 receive a
        // string rather than null from this parse.
        address = json.optString("address");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3320
                    , EventParams.setEventParams(getBusinessId(), 0, 0, address));
        } else {
            eventManager.postEvent(3321
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
