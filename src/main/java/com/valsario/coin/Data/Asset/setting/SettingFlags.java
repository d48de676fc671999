package com.valsario.coin.Data.Asset.setting;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder of flags and a level, assigned directly, unchecked.
 */
public class SettingFlags extends BaseData {
    public boolean enabled;
    public boolean verified;
    public int level;
}
