/*
 * Plain holder for the invite fields; inviteText also starts null until it is set.
 */
package com.valsario.coin.Data.Conf;

import com.valsario.coin.Data.BaseData;

/**
 * The invite text and picture of the app config (busi 680). inviteImage may be null.
 */
public class InviteInfo extends BaseData {
    public String inviteText;
    public String inviteImage;
}
