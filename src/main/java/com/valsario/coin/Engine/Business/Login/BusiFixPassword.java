/*
 * Changes the user's password. validate copies the three fields from the request, and sendRequest
 * passes them to NetManager.fixPassword in the order old, new, code.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 修改密码: the old password, the new one and the SMS code; posts 1050 when changed, 1051 with the
 * error code when not.
 */
public class BusiFixPassword extends BusinessNetBase {
    private String oldPassword;
    private String newPassword;
    private String code;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.fixPassword(getBusinessId(), oldPassword, newPassword, code);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Absent keys become empty strings through optString and are still sent; validate never
        // rejects.
        oldPassword = data.optString("reg_password_old");
        newPassword = data.optString("reg_password_new");
        code = data.optString("reg_code");
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(1050
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(1051
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
