package com.valsario.coin.Data.Asset.CoinAddress;

import com.valsario.coin.Data.BaseData;

/**
 * isDefault does not survive a round trip through CoinAddressMgr.
 */
public class CoinAddressInfo extends BaseData {
    public String addressName;
    public String addressLink;
    public int type;
    public long createTime;
    public boolean isDefault;
}
