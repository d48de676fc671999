/*
 * Plain holder of a coin type, a fee type and value, and the minimum and maximum amounts.
 */
package com.valsario.coin.Data.Asset.order;

import com.valsario.coin.Data.BaseData;

public class OrderSummary extends BaseData {
    public int coinType;
    public int feeType;
    public double feeValue;
    public double maxAmount;
    public double minAmount;
}
