/*
 * Sends a coin withdrawal request with the type, amount, fee, destination and the other values
 * validate read, and reports the outcome as event 3170 or 3171. validate copies every field from
 * the request data, keeping the current value for any key that is absent. When only a saved
 * address id was given, sendRequest first looks up that address's link in the address manager and
 * then makes the call.
 */
package com.valsario.coin.Engine.Business.Asset.CoinOpt;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.List;

/**
 * 提币
 */
public class BusiCoinExtract extends BusinessNetBase {
    private int type = 0;
    private double amount = 0;
    private double fee = 0;
    /**
     * The default 0 means no saved address is looked up.
     */
    private long addressId = 0;
    private String zjpassword = "";
    private String code = "";
    private int channel = 0;
    private String channelAddress = "";

    @Override
    public void sendRequest() {
        super.sendRequest();
        // A saved address, picked by its id, is sent by its link.
        if (addressId != 0 && channelAddress.isEmpty()) {
            CoinAddressMgr addressMgr = (CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR");
            List<CoinAddressInfo> saved = addressMgr.getAddressList();
            for (int i = 0; saved != null && i < saved.size(); i++) {
                // Ids are matched against createTime, the value BusiAddNewCoinAddress stores as
                // the id. If several match, the last one's link is used; if none match,
                // channelAddress stays empty.
                if (saved.get(i).createTime == addressId) {
                    channelAddress = saved.get(i).addressLink;
                }
            }
        }
        // addressId is sent as well, whether or not it was resolved to a link.
        request.coinExtract(getBusinessId(), type, amount, fee, addressId, zjpassword, code, channel, channelAddress);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        type = data.optInt("type", type);
        amount = data.optDouble("amount", amount);
        fee = data.optDouble("fee", fee);
        addressId = data.optLong("address_id", addressId);
        zjpassword = data.optString("zjpassword", zjpassword);
        code = data.optString("code", code);
        channel = data.optInt("channel", channel);
        channelAddress = data.optString("channel_address", channelAddress);
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3170
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(3171
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
