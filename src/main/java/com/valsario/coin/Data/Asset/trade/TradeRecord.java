package com.valsario.coin.Data.Asset.trade;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; the types are raw ints, not enums.
 */
public class TradeRecord extends BaseData {
    public double lockAmount;
    public double amount;
    public long createTime;
    public int assetType;
    public int recordType;
    public int lockTime;
    public int lockType;
}
