/*
 * Plain holder for the phone number and area code; both start null and are set by LoginInfo.
 */
package com.valsario.coin.Data.Login;

import com.valsario.coin.Data.BaseData;

/**
 * The logged-in phone: number and area code (sent as "iphone" and "area").
 */
public class LoginUserInfo extends BaseData {
    public String mobile;
    public String area;
}
