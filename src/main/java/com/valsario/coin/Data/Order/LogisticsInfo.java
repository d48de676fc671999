/*
 * Plain holder for shipment details; both strings default to empty, so they can be shown before
 * they are set.
 */
package com.valsario.coin.Data.Order;

import com.valsario.coin.Data.BaseData;

/**
 * The shipment of an order (busi 560): express company and tracking number.
 */
public class LogisticsInfo extends BaseData {
    public String expressName = "";
    public String expressId = "";
}
