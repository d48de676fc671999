/*
 * Requests configuration under this business id and turns the reply data into an InviteInfo
 * holding invite text and image. Event 3330 carries it on success; event 3331 carries the error
 * code on failure.
 */
package com.valsario.coin.Engine.Business.Conf;

import com.valsario.coin.Data.Conf.InviteInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取参数
 */

public class BusiGetConf extends BusinessNetBase {

    private InviteInfo inviteInfo;

    @Override
    public void onStart() {
        super.onStart();
        netManager.getConf(getBusinessId());
    }

    @Override
    public boolean parseRequest(JSONObject jsonObject) {
        super.parseRequest(jsonObject);
        // Accepts any request, because this business reads no parameters of its own.
        return true;
    }

    @Override
    protected void parseData(JSONObject jsonData) {
        inviteInfo = new InviteInfo();
        inviteInfo.inviteText = jsonData.optString("invite_txt");
        // The null fallback leaves inviteImage null when invite_img is absent, unlike inviteText,
        // which takes optString's default.
        inviteInfo.inviteImage = jsonData.optString("invite_img", null);
    }

    @Override
    public void onFinish() {
        super.onFinish();

        if (success) {
            this.eventManager.postEvent(3330, EventParams.setEventParams(getBusinessId(), 0, 0, inviteInfo));
        } else {
            this.eventManager.postEvent(3331, EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
