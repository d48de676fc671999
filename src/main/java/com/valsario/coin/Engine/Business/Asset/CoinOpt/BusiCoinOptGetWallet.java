/*
 * Asks the server for the deposit wallet address of one coin type. It posts the address as event
 * 3150, or an error code as event 3151. validate sets the type before sendRequest uses it.
 */
package com.valsario.coin.Engine.Business.Asset.CoinOpt;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取充币钱包地址
 */
public class BusiCoinOptGetWallet extends BusinessNetBase {
    private int type = 0;
    private String address;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getCoinOptWallet(getBusinessId(), type);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        type = data.optInt("type", type);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The null fallback makes a reply without an address post a null object rather than an
        // empty string.
        address = json.optString("address", null);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3150
                    , EventParams.setEventParams(getBusinessId(), 0, 0, address));
        } else {
            eventManager.postEvent(3151
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
