/*
 * Fetches the user's asset balances and builds an AssetInfo with RMB values. It stores the KT rate
 * in config and posts the result. onFinish and notifyResult both read the AssetInfo that
 * parseResponse builds, so they rely on it having run first. On success onFinish writes ktRmbRate
 * to the "CFG_MGR" manager under "kt_rate". notifyResult posts 3080 with the AssetInfo, or 3081
 * with errorCode.
 */
package com.valsario.coin.Engine.Business.Asset.MeAsset;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.config.ConfigManager;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 拉用户资产数据
 */

public class BusiGetUserAsset extends BusinessNetBase{
    private AssetInfo asset;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getUserAsset(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    public void onFinish() {
        super.onFinish();
        if (!success) {
            return;
        }

        // If no config manager is registered, onFinish returns quietly and the rate is simply not
        // stored.
        ConfigManager config = (ConfigManager) ValsarioApplication.getManager("CFG_MGR");
        if (config == null) {
            return;
        }
        config.setValue("kt_rate", asset.ktRmbRate);
    }

    @Override
    protected void parseResponse(JSONObject json) {
        asset = new AssetInfo();
        asset.lockKt = json.optDouble("lock_kt" , 0.0);
        asset.lockYbt = json.optDouble("lock_ybt" , 0.0);
        asset.totalKt = json.optDouble("total_kt" , 0.0);
        asset.totalYbt = json.optDouble("total_ybt" , 0.0);
        asset.normalKt = json.optDouble("normal_kt" , 0.0);
        asset.normalYbt = json.optDouble("normal_ybt" , 0.0);
        asset.freezeYbt = json.optDouble("freeze_ybt" , 0.0);
        asset.freezeKt = json.optDouble("freeze_kt" , 0.0);

        // Without a "rmbratio" object the two rates are left as AssetInfo initialises them, and
        // the RMB totals below are computed from those values.
        JSONObject rmbRatio = json.optJSONObject("rmbratio");
        if (rmbRatio != null) {
            asset.ktRmbRate = rmbRatio.optDouble("kt" , 0.0);
            asset.ybtRmbRate = rmbRatio.optDouble("ybt" , 0.0);
        }

        // Each RMB value is a total balance times its rate. For example, 100 YBT at 0.5 gives 50
        // and 20 KT at 2 gives 40, so totalRmb is 90. Locked, normal and frozen amounts are not
        // converted.
        asset.totalYbtRmb = asset.totalYbt * asset.ybtRmbRate;
        asset.totalKtRmb = asset.totalKt * asset.ktRmbRate;
        asset.totalRmb = asset.totalYbtRmb+asset.totalKtRmb;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3080
                    , EventParams.setEventParams(getBusinessId(),0,0 , this.asset));
        } else {
            eventManager.postEvent(3081
                    , EventParams.setEventParams(getBusinessId(),errorCode,0));
        }
    }
}
