/*
 * Reads the stored withdrawal addresses from the address manager, keeps only those of one coin
 * type and posts them as event 2082; event 2083 carries an error code. validate sets the type
 * before sendRequest filters, and sendRequest completes the task itself through onSuccess.
 */
package com.valsario.coin.Engine.Business.Asset.CoinAddress;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 获取币种地址列表: read from CoinAddressMgr on the phone, no server call; only the addresses of the
 * coin "type" asked. The list is null when none is stored.
 */
public class BusiGetCoinAddressList extends BusinessNetBase {
    private List<CoinAddressInfo> addresses;
    /**
     * The type is 0 when the request data has none.
     */
    private int type;

    @Override
    public void sendRequest() {
        super.sendRequest();
        CoinAddressMgr addressMgr = (CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR");
        addresses = addressMgr.getAddressList();
        // Walks from the end so that a removal does not shift entries still to be checked. For
        // example, types [1, 2, 1] filtered for 1 lose only index 1. A null list starts at -1 and
        // skips the loop.
        for (int i = addresses == null ? -1 : addresses.size() - 1; i >= 0; i--) {
            if (addresses.get(i).type != type) {
                addresses.remove(i);
            }
        }
        // Succeeds even when the list is empty or null.
        onSuccess("{}");
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        type = data.optInt("type", type);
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
