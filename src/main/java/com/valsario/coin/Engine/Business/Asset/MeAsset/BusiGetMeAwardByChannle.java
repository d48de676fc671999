/*
 * Fetches award data for one channel and posts the amount for that channel. validate reads the
 * channel from the input "type", and sendRequest passes it to the request. parseResponse scans the
 * returned "list" for entries whose "channel" matches. notifyResult posts 3190 with the amount, or
 * 3191 with errorCode.
 */
package com.valsario.coin.Engine.Business.Asset.MeAsset;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉指定渠道的收益数据
 */

public class BusiGetMeAwardByChannle extends BusinessNetBase{
    private int channelType = 0;
    private double amount = 0;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getMeAwardByChannel(getBusinessId() , channelType);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // A missing "type" gives -1, which parseResponse can never match because entries with
        // channel -1 are skipped, so amount stays 0.
        channelType = data.optInt("type" , -1);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0 ; jArray != null && i < jArray.length() ;i++) {
            JSONObject jInfo = jArray.optJSONObject(i);
            if (jInfo != null) {
                int channel = jInfo.optInt("channel" , -1);
                if (channel != -1 && channel == channelType) {
                    // When several entries share the channel, each one overwrites amount, so the
                    // last match in the list is the one reported.
                    amount = jInfo.optDouble("amount" , 0.0);
                }
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3190
                    , EventParams.setEventParams(getBusinessId(),0,0 , amount));
        } else {
            eventManager.postEvent(3191
                    , EventParams.setEventParams(getBusinessId(),errorCode,0));
        }
    }
}
