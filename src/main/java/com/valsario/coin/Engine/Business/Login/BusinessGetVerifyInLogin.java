/*
 * Requests a verification code for the logged-in user. The request carries no fields, only the
 * business id, and notifyResult posts 1003 on success or 1002 with the error code.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取验证码(登录用户): the code goes to the logged-in user's mobile.
 */
public class BusinessGetVerifyInLogin extends BusinessNetBase {

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getVerifyInLogin(getBusinessId());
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
            // As in BusinessGetVerify, the success event is the higher number.
            eventManager.postEvent(1003
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(1002
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
