/*
 * Holds one cached reply as a string; data is null until it is set.
 */
package com.valsario.coin.Data.LocalPageCache;

import com.valsario.coin.Data.BaseData;

/**
 * A server reply kept for a cached request: the reply's data.
 */
public class LocalPageCacheEntry extends BaseData {
    public String data;
}
