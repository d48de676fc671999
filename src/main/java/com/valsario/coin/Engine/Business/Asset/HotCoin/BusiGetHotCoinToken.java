/*
 * Fetches a token over the network and reports it as an event. sendRequest asks the shared request
 * object for it under this business id, and parseResponse keeps the "token" string. notifyResult
 * then posts event 3310 carrying the token on success, or 3311 carrying errorCode on failure.
 */
package com.valsario.coin.Engine.Business.Asset.HotCoin;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取HotCoin Token
 */
public class BusiGetHotCoinToken extends BusinessNetBase {

    private String token;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getHotCoinToken(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Accepts any input, because no parameters are read and the request depends only on the
        // business id.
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
        token = json.optString("token");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3310
                    , EventParams.setEventParams(getBusinessId(), 0, 0, token));
        } else {
            eventManager.postEvent(3311
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
