package com.valsario.coin.Data.Asset.setting;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; the award and earnings fields are set directly, unchecked.
 */
public class SettingValues extends BaseData {
    public boolean settled;
    public double yesterdayEarnings;
    public double totalAward;
    public double yesterdayAward;
    public double totalEarnings;
}
