/*
 * Loads the saved login into memory when constructed and writes every change back to the "login"
 * SharedPreferences file. The fields and the file stay in step as long as changes go through save
 * or clear.
 */
package com.valsario.coin.Data.Login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The login: token, user id, mobile and area code, kept in SharedPreferences.
 */
public class LoginInfo {
    public String token;
    public String userId;
    private final SharedPreferences prefs;
    private final LoginUserInfo user = new LoginUserInfo();

    public LoginInfo(Context context) {
        prefs = context.getSharedPreferences("login", Context.MODE_PRIVATE);
        // Missing keys read as null, so a first start is logged out.
        token = prefs.getString("token", null);
        userId = prefs.getString("user_id", null);
        user.mobile = prefs.getString("mobile", null);
        user.area = prefs.getString("area", null);
    }

    public boolean isLogin() {
        // An empty token counts as logged out, the same as a null token.
        return token != null && token.length() > 0;
    }

    /**
     * Returns the live object, not a copy: changes made to it show here but are not stored until
     * save is called.
     */
    public LoginUserInfo getLoginInfo() {
        return user;
    }

    public void save(String token, String userId, String mobile, String area) {
        this.token = token;
        this.userId = userId;
        user.mobile = mobile;
        user.area = area;
        // apply writes in the background, so the in-memory fields change at once and the file
        // follows later.
        prefs.edit().putString("token", token).putString("user_id", userId)
                .putString("mobile", mobile).putString("area", area).apply();
    }

    public void clear() {
        // Saving nulls removes the keys, because putString with a null value acts as remove, so
        // the next start reads null again.
        save(null, null, null, null);
    }
}
