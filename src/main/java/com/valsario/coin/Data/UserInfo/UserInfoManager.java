/*
 * Holds a single UserInfo reference that is null until setLoginUserInfo is called. Setting null
 * clears it, and nothing here writes it to disk.
 */
package com.valsario.coin.Data.UserInfo;

/**
 * Keeps the logged-in user's info as the server last sent it.
 */
public class UserInfoManager {
    private UserInfo loginUserInfo;

    public UserInfo getLoginUserInfo() {
        return loginUserInfo;
    }

    public void setLoginUserInfo(UserInfo userInfo) {
        this.loginUserInfo = userInfo;
    }
}
