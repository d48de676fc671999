/*
 * Saves a withdrawal address on the phone through the address manager published by the
 * application, then reports the result as an event. validate builds the address from the request
 * data. sendRequest then checks for a stored duplicate and saves. It completes the task itself by
 * calling onSuccess or onFailure instead of waiting for a server reply, and notifyResult posts
 * 2080 or 2081.
 */
package com.valsario.coin.Engine.Business.Asset.CoinAddress;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Engine.manager.NetManager;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 添加新的币种地址: kept on the phone through CoinAddressMgr, no server call.
 */
public class BusiAddNewCoinAddress extends BusinessNetBase {
    private CoinAddressInfo address = new CoinAddressInfo();

    @Override
    public void sendRequest() {
        super.sendRequest();
        // The application must have published the manager under this key; getManager returns null
        // otherwise.
        CoinAddressMgr addressMgr = (CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR");
        // An address already stored (the withdraw screen re-sends the one picked) is not added twice.
        List<CoinAddressInfo> saved = addressMgr.getAddressList();
        for (int i = 0; saved != null && i < saved.size(); i++) {
            // A duplicate needs both the name and the link to match. For example, with ("A", "x")
            // stored, sending ("A", "x") succeeds without adding anything, while ("A", "y") is
            // saved as a new entry.
            if (address.addressName.equals(saved.get(i).addressName)
                    && address.addressLink.equals(saved.get(i).addressLink)) {
                // An empty JSON object is reported as success, so a duplicate looks to the caller
                // just like a fresh save.
                onSuccess("{}");
                return;
            }
        }
        if (addressMgr.addNewCoinAddressInfo(address)) {
            onSuccess("{}");
        } else {
            // A false return from the manager is reported as a file error.
            onFailure(NetManager.ERROR_FILE);
        }
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // A new address is sent without an id and is known by the time it was added.
        address.createTime = data.optLong("address_id", System.currentTimeMillis());
        address.type = data.optInt("address_type", 0);
        // validate accepts any input and always returns true; a missing name or link becomes an
        // empty string, which is still saved.
        address.addressName = data.optString("address_name");
        address.addressLink = data.optString("address_link");
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2080
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(2081
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
