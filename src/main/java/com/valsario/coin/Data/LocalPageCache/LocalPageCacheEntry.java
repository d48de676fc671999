package com.valsario.coin.Data.LocalPageCache;

import com.valsario.coin.Data.BaseData;

/**
 * A server reply kept for a cached request: its key, the reply's data and when it came.
 */
public class LocalPageCacheEntry extends BaseData {
    public String key;
    public String data;
    public long time;
}
