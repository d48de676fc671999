/*
 * Plain holder of a time string, several award amounts and a profit rate, set directly.
 */
package com.valsario.coin.Data.Asset.position;

import com.valsario.coin.Data.BaseData;

public class PositionSummary extends BaseData {
    public String time;
    public double totalAward;
    public double dealAward;
    public double actionAward;
    public double agentAward;
    public double userAward;
    public double profitRate;
}
