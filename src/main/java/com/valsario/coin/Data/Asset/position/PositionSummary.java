package com.valsario.coin.Data.Asset.position;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder with public fields; nothing here computes or checks them.
 */
public class PositionSummary extends BaseData {
    public String coinName;
    public double totalAmount;
    public double frozenAmount;
    public double marketValue;
    public double profitLoss;
    public double averagePrice;
    public double profitRate;
}
