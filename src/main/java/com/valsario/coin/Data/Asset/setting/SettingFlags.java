package com.valsario.coin.Data.Asset.setting;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder of flags and an asset type, assigned directly, unchecked.
 */
public class SettingFlags extends BaseData {
    public boolean rechargeEnabled;
    public boolean withdrawEnabled;
    public int assetType;
}
