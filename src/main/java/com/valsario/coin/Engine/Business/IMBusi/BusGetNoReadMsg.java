/*
 * Asks the server for the unread IM message count. parseResponse keeps "count", defaulting to 0,
 * and notifyResult posts 3350 with it, or 3351 with the error code.
 */
package com.valsario.coin.Engine.Business.IMBusi;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取IM未读消息数
 */
public class BusGetNoReadMsg extends BusinessNetBase {
    private int count = 0;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getNoReadMsg(getBusinessId());
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Missing count means 0 unread.
        count = json.optInt("count", 0);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // arg1 is the unread count, shown on the home badges.
            eventManager.postEvent(3350
                    , EventParams.setEventParams(getBusinessId(), count, 0));
        } else {
            eventManager.postEvent(3351
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
