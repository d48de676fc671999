/*
 * Carries the user's coin balances as plain doubles set by the code that parses the reply. The
 * class does no arithmetic itself, so totals and RMB values are only as consistent as that code
 * makes them.
 */
package com.valsario.coin.Data.Asset.model;

import com.valsario.coin.Data.BaseData;

/**
 * The user's YBT and KT balances (busi 465). total = normal (usable) + freeze + lock; the RMB
 * values are the totals times the rates.
 */
public class AssetInfo extends BaseData {
    public double totalYbt;
    public double normalYbt;
    public double freezeYbt;
    public double lockYbt;
    public double totalKt;
    public double normalKt;
    public double freezeKt;
    public double lockKt;
    /** RMB per coin. 1 KT is about 1 CNY; the rates stay at 1 when the reply has no "rmbratio". */
    public double ktRmbRate = 1.0;
    public double ybtRmbRate = 1.0;
    /**
     * For example, a totalYbt of 200 at a ybtRmbRate of 0.5 gives a totalYbtRmb of 100.
     */
    public double totalYbtRmb;
    public double totalKtRmb;
    public double totalRmb;
}
