package com.valsario.coin.Data.Asset.trade;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; type and status are raw ints, not enums.
 */
public class TradeRecord extends BaseData {
    public double amount;
    public double price;
    public long tradeTime;
    public int buyerId;
    public int sellerId;
    public int type;
    public int status;
}
