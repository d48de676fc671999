/*
 * Gates actions behind a login by reading the app-wide LoginInfo manager. When there is none, or
 * it is logged out, it opens the login screen by its intent action.
 */
package com.valsario.coin.UI.util;

import android.content.Context;
import android.content.Intent;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Router.Router;

/**
 * Guards the actions that need a login.
 */
public class LoginCheck {

    /** True when logged in; otherwise opens the login screen and returns false. */
    public static boolean check(Context context) {
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        if (loginInfo != null && loginInfo.isLogin()) {
            return true;
        }
        // The screen is opened by action name through Router. The caller gets false at once and
        // has to stop its own action.
        Intent intent = new Intent("com.valsario.coin.UI.Activities.Account.LoginActivity");
        Router.getInstance().open(context, intent, null);
        return false;
    }
}
