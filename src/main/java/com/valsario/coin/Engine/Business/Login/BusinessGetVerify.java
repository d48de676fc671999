/*
 * Requests an SMS verification code for a given mobile number and area. validate reads them from
 * "iphone" and "area", and sendRequest passes both to NetManager.getVerify.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取验证码: the code goes to the mobile "iphone" (area "area"); posts 1001 when it is sent,
 * 1000 with the error code when not.
 */
public class BusinessGetVerify extends BusinessNetBase {
    private String mobile;
    private String area;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getVerify(getBusinessId(), mobile, area);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        mobile = data.optString("iphone");
        // A missing area is sent as an empty string.
        area = data.optString("area");
        return true;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // The success event 1001 is numbered above the failure event 1000.
            eventManager.postEvent(1001
                    , EventParams.setEventParams(getBusinessId(), 0, 0));
        } else {
            eventManager.postEvent(1000
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
