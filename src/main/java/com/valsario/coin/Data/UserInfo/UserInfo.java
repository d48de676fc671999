/*
 * Plain profile holder; its strings default to empty and both flags to 0, which is not the value 1
 * that marks a seller or a verified identity.
 */
package com.valsario.coin.Data.UserInfo;

import com.valsario.coin.Data.BaseData;

/**
 * The logged-in user's profile.
 */
public class UserInfo extends BaseData {
    public String user_id = "";
    public String username = "";
    public String tel = "";
    public String avatar = "";
    /** 1 = seller. */
    public int user_type;
    /** 1 = identity verified. */
    public int certinfos_flag;
}
