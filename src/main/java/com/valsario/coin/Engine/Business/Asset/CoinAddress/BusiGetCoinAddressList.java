package com.valsario.coin.Engine.Business.Asset.CoinAddress;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 获取币种地址列表: read from CoinAddressMgr on the phone, no server call. The list is null when
 * none is stored; its table keeps no coin type, so "type" selects nothing.
 */
public class BusiGetCoinAddressList extends BusinessNetBase {
    private List<CoinAddressInfo> addresses;

    @Override
    public void sendRequest() {
        super.sendRequest();
        CoinAddressMgr addressMgr = (CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR");
        addresses = addressMgr.getAddressList();
        onSuccess("{}");
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2082
                    , EventParams.setEventParams(getBusinessId(), 0, 0, addresses));
        } else {
            eventManager.postEvent(2083
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
