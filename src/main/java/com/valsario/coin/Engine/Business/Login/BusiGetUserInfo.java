/*
 * Loads the logged-in user's profile. parseResponse builds a UserInfo from the reply and stores it
 * in the manager registered as "USER_INFO_MGR". notifyResult then posts it to listeners, or posts
 * the error code.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.UserInfo.UserInfo;
import com.valsario.coin.Data.UserInfo.UserInfoManager;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取用户信息: the logged-in user's profile, also kept in UserInfoManager. Posts 1070 (obj
 * UserInfo) or 1071 (arg1 = error code).
 */
public class BusiGetUserInfo extends BusinessNetBase {
    private UserInfo userInfo;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getUserInfo(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Nothing to read from the request; the server identifies the user itself.
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A fresh UserInfo per reply, so listeners of an earlier event keep their own object.
        userInfo = new UserInfo();
        userInfo.user_id = json.optString("user_id");
        userInfo.username = json.optString("username");
        userInfo.tel = json.optString("tel");
        userInfo.avatar = json.optString("avatar");
        userInfo.user_type = json.optInt("user_type");
        // Missing string fields become empty strings, and missing numbers become 0.
        userInfo.certinfos_flag = json.optInt("certinfos_flag");
        ((UserInfoManager) ValsarioApplication.getManager("USER_INFO_MGR")).setLoginUserInfo(userInfo);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // Sends the same object that was stored in the manager.
            eventManager.postEvent(1070
                    , EventParams.setEventParams(getBusinessId(), 0, 0, userInfo));
        } else {
            eventManager.postEvent(1071
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
