/*
 * Fetches the seller contact for a goods id. validate reads goods_id, and the reply's
 * contact_name, contact_phone and contact_email fill a GoodsContactInfo. notifyResult posts that
 * object, or the error code.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Goods.GoodsContactInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 查询商家联系方式: the seller contact of an ordered goods; posts 3300 with the GoodsContactInfo,
 * or 3301.
 */
public class BusiQueryOrderContact extends BusinessNetBase {
    private long goodsId = 0;
    private GoodsContactInfo contact;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getOrderContact(getBusinessId(), goodsId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        goodsId = data.optLong("goods_id", goodsId);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Only these three keys are read, and missing ones give empty strings; any other field of
        // GoodsContactInfo keeps the value a new object has.
        contact = new GoodsContactInfo();
        contact.contact_name = json.optString("contact_name");
        contact.contact_phone = json.optString("contact_phone");
        contact.contact_email = json.optString("contact_email");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3300
                    , EventParams.setEventParams(getBusinessId(), 0, 0, contact));
        } else {
            eventManager.postEvent(3301
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
