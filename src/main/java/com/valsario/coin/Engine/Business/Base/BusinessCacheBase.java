/*
 * Keeps the last server reply for each subclass and request type in one map shared by every
 * instance, and can replay it before the real request goes out. validate reads the request's flags
 * first. onStart then posts any kept reply through parseList and notifyResult with fromCache set.
 * After that it hands over to BusinessNetBase.onStart, which sends the request. parseResponse
 * parses each fresh reply and stores it under the same key, so the next call can replay it.
 */
package com.valsario.coin.Engine.Business.Base;

import com.valsario.coin.Data.LocalPageCache.LocalPageCacheEntry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A server call whose last reply is kept; when the request says "start_cache", the kept reply is
 * served first (fromCache true), then the server's.
 */
public abstract class BusinessCacheBase extends BusinessNetBase {
    /**
     * Keyed by cacheKey(); every access is wrapped in synchronized on the map itself.
     */
    private static final Map<String, LocalPageCacheEntry> CACHE = new HashMap<>();

    protected boolean fromCache;
    private boolean startCache;
    private boolean loadMore;
    private int paramType;

    public int getParamType() {
        return paramType;
    }

    @Override
    public boolean validate(JSONObject data) {
        startCache = data.optBoolean("start_cache", false);
        // A "page" above 1 marks a follow-on page, for example page 2 gives true; a missing page
        // counts as 1, so it gives false.
        loadMore = data.optInt("page", 1) > 1;
        paramType = data.optInt("type", 0);
        return super.validate(data);
    }

    @Override
    public void onStart() {
        LocalPageCacheEntry entry;
        synchronized (CACHE) {
            entry = CACHE.get(cacheKey());
        }
        // The cached path runs only when the request asked for it and an entry exists; otherwise
        // the call goes straight to the network.
        if (startCache && entry != null) {
            try {
                fromCache = true;
                success = true;
                onCacheLoaded(entry);
                // A replayed reply is always parsed with loadMore false, whatever page was
                // requested.
                parseList(new JSONObject(entry.data), false);
                notifyResult();
            } catch (JSONException ignored) {
            }
            // Reset before the network request, so the fresh reply's notifyResult sees fromCache
            // false.
            fromCache = false;
        }
        super.onStart();
    }

    @Override
    protected void parseResponse(JSONObject json) {
        parseList(json, loadMore);
        LocalPageCacheEntry entry = new LocalPageCacheEntry();
        entry.data = json.toString();
        synchronized (CACHE) {
            // Each reply, of any page, replaces the entry under the key.
            CACHE.put(cacheKey(), entry);
        }
        onCacheSaved(entry);
    }

    private String cacheKey() {
        // Example: a subclass with request type 2 gets the key "<class name>:2"; a missing type
        // gives ":0".
        return getClass().getName() + ":" + paramType;
    }

    public void onCacheLoaded(LocalPageCacheEntry cacheEntry) {
    }

    public void onCacheSaved(LocalPageCacheEntry cacheEntry) {
    }

    protected void parseList(JSONObject dataJson, boolean loadMore) {
    }
}
