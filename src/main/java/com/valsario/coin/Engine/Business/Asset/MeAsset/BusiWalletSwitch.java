/*
 * Fetches per-asset recharge and withdraw switches through the cached business base and posts them
 * as a list of SettingFlags. parseList rebuilds switchList from the "list" array on each call, and
 * the cache hooks here do nothing. notifyResult chooses the event from fromCache: 3270 with
 * getParamType() for a cached result, 3271 with 514 for a fresh one, and 3271 with errorCode on
 * failure.
 */
package com.valsario.coin.Engine.Business.Asset.MeAsset;

import com.valsario.coin.Data.Asset.setting.SettingFlags;
import com.valsario.coin.Data.LocalPageCache.LocalPageCacheEntry;
import com.valsario.coin.Engine.Business.Base.BusinessCacheBase;
import com.valsario.coin.Event.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BusiWalletSwitch extends BusinessCacheBase{
    private List<SettingFlags> switchList;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getWalletSwitch(getBusinessId());
    }

    @Override
    public void onCacheLoaded(LocalPageCacheEntry cacheEntry) {
    }

    @Override
    protected void parseList(JSONObject dataJson, boolean loadMore) {
        // A new list is created on every parse, so loadMore has no effect and results replace
        // rather than append.
        switchList = new ArrayList<SettingFlags>();

        JSONArray jArray = dataJson.optJSONArray("list");
        for (int i = 0 ; jArray != null && i < jArray.length() ; i++){
            JSONObject jInfo = jArray.optJSONObject(i);
            if (jInfo != null){
                SettingFlags flags = new SettingFlags();
                // optInt and optBoolean give 0 and false for missing keys, so an entry without
                // flags counts as switched off.
                flags.assetType = jInfo.optInt("type");
                flags.rechargeEnabled = jInfo.optBoolean("recharge");
                flags.withdrawEnabled = jInfo.optBoolean("withdraw");
                switchList.add(flags);
            }
        }
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    public void onCacheSaved(LocalPageCacheEntry cacheEntry) {
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            if (fromCache) {
                eventManager.postEvent(3270
                        , EventParams.setEventParams(getBusinessId(),
                                getParamType(),0 , switchList));
            } else {
                eventManager.postEvent(3271
                        , EventParams.setEventParams(getBusinessId(),
                                514 , 0 , switchList));
            }
        } else {
            // The failure event still carries switchList, which holds whatever the last parse
            // produced, or null if no parse ran.
            eventManager.postEvent(3271
                    , EventParams.setEventParams(getBusinessId(),errorCode,0 , switchList));
        }
    }
}
