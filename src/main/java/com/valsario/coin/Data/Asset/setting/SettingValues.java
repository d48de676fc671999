package com.valsario.coin.Data.Asset.setting;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; the limit and fee fields are set directly, unchecked.
 */
public class SettingValues extends BaseData {
    public boolean active;
    public double minLimit;
    public double maxLimit;
    public double dailyLimit;
    public double fee;
}
