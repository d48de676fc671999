/*
 * Logs the user out on the server and then clears the local login.
 */
package com.valsario.coin.Engine.Business.Login;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;

/**
 * 用户退出: tells the server to drop the token, then clears LoginInfo whatever the reply (an
 * expired token is logged out here too). Posts no event: MainActivity sends it and waits for none.
 */
public class BusinessLoginOut extends BusinessNetBase {

    @Override
    public void sendRequest() {
        super.sendRequest();
        // Only the business id is sent; the server identifies the token itself.
        request.logout(getBusinessId());
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        ((LoginInfo) ValsarioApplication.getManager("LOGIN_INFO")).clear();
    }
}
