package com.valsario.coin.Data.Asset.order;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; fields are assigned directly, with no checks here.
 */
public class OrderSummary extends BaseData {
    public int count;
    public int soldCount;
    public double avgPrice;
    public double maxPrice;
    public double minPrice;
}
