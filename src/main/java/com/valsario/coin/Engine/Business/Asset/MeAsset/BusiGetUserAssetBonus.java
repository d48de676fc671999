package com.valsario.coin.Engine.Business.Asset.MeAsset;

import com.valsario.coin.Data.Asset.setting.SettingValues;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取我的资产收益数据
 */

public class BusiGetUserAssetBonus extends BusinessNetBase {
    private SettingValues bonus;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getUserAssetBonus(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Bonus keys map onto SettingValues fields: ybt_bonus to dailyLimit, kt_bonus to minLimit,
        // total_ybt_bonus to maxLimit, total_kt_bonus to fee and status to active. Missing keys
        // give 0.0 or false.
        bonus = new SettingValues();
        bonus.dailyLimit = json.optDouble("ybt_bonus" , 0.0);
        bonus.minLimit = json.optDouble("kt_bonus" , 0.0);
        bonus.maxLimit = json.optDouble("total_ybt_bonus", 0.0);
        bonus.fee = json.optDouble("total_kt_bonus", 0.0);
        bonus.active = json.optBoolean("status", false);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3090
                    , EventParams.setEventParams(getBusinessId(),0,0 , this.bonus));
        } else {
            eventManager.postEvent(3091
                    , EventParams.setEventParams(getBusinessId(),errorCode,0));
        }
    }
}
