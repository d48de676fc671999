/*
 * Logs the user in. validate copies mobile, password and area from the request. sendRequest passes
 * them to NetManager.login. On a reply, parseResponse saves the token, user id, mobile and area
 * into the "LOGIN_INFO" manager before notifyResult posts the result.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 用户登录: mobile ("iphone"), "password" and the optional "area"; on success the login is kept
 * in LoginInfo and 1010 is posted, a failure posts 1011 with the error code.
 */
public class BusinessLogin extends BusinessNetBase {
    private String mobile;
    private String password;
    private String area;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.login(getBusinessId(), mobile, password, area);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        mobile = data.optString("iphone");
        password = data.optString("password");
        // All three default to empty strings; validate never rejects.
        area = data.optString("area");
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // The reply's mobile and area win; when the reply omits them, the values sent are saved
        // instead. Example: a reply without "area" saves the request's area. A missing token or
        // user id is saved as an empty string.
        loginInfo.save(json.optString("token"), json.optString("user_id"), json.optString("mobile", mobile),
                json.optString("area", area));
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(1010
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(1011
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
