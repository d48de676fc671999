/*
 * Fetches the user's asset bonus figures and posts them as a SettingValues. parseResponse maps the
 * yesterday and total YBT and KT bonuses plus a settlement status. notifyResult posts 3090 with
 * that object on success, or 3091 with errorCode on failure.
 */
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
        // validate reads no parameters, so every request carries only the business id and asks for
        // the same data.
        request.getUserAssetBonus(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // YBT bonuses are the awards and KT bonuses the earnings. Missing keys give 0.0 or false.
        bonus = new SettingValues();
        bonus.yesterdayAward = json.optDouble("ybt_bonus" , 0.0);
        bonus.yesterdayEarnings = json.optDouble("kt_bonus" , 0.0);
        bonus.totalAward = json.optDouble("total_ybt_bonus", 0.0);
        bonus.totalEarnings = json.optDouble("total_kt_bonus", 0.0);
        // "status" is read as a boolean into settled, with true meaning the bonus is settled.
        bonus.settled = json.optBoolean("status", false);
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
