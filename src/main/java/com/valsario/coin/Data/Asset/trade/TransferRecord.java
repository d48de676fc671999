package com.valsario.coin.Data.Asset.trade;

import com.valsario.coin.Data.BaseData;

/**
 * Plain holder; status is a raw int, not an enum.
 */
public class TransferRecord extends BaseData {
    public long transferId;
    public double transferAmount;
    public long transferTime;
    public int status;
    public String address;
    public String txHash;
}
