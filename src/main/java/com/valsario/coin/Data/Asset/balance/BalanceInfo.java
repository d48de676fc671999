/*
 * Holds one currency's available and frozen amounts as plain public fields.
 */
package com.valsario.coin.Data.Asset.balance;

import com.valsario.coin.Data.BaseData;

public class BalanceInfo extends BaseData {
    public String currency;
    public double available;
    public double frozen;
}
