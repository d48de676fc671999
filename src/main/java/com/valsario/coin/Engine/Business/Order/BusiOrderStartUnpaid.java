/*
 * Creates unpaid orders, either from cart rows (order_ids) or from goods bought directly
 * (order_goods), together with address, pay type, amount and note. The reply's order_ids become a
 * long array, which is posted with the success event.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单（生成待付款订单）：购物车行 order_ids 或立即购买的 order_goods
 */
public class BusiOrderStartUnpaid extends BusinessNetBase {
    private JSONArray orderIds = new JSONArray();
    private JSONArray orderGoods = new JSONArray();
    private long addressId = 0;
    /**
     * pay_type keeps 1 when the key is absent, unlike address_id and note, which fall back to 0
     * and the empty string in validate.
     */
    private int payType = 1;
    private double amount = 0;
    private String note = "";

    private long[] createdIds = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.startUnpaidOrder(getBusinessId(), orderIds, orderGoods, addressId, payType, amount, note);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        if (data.optJSONArray("order_ids") != null) {
            orderIds = data.optJSONArray("order_ids");
        }
        if (data.optJSONArray("order_goods") != null) {
            orderGoods = data.optJSONArray("order_goods");
        }
        addressId = data.optLong("address_id");
        payType = data.optInt("pay_type", payType);
        amount = data.optDouble("amount", amount);
        note = data.optString("note");
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        JSONArray jArray = json.optJSONArray("order_ids");
        // A missing order_ids array gives a zero-length array rather than null; a reply with [12,
        // 15] yields {12, 15}.
        createdIds = new long[jArray == null ? 0 : jArray.length()];
        for (int i = 0; i < createdIds.length; i++) {
            createdIds[i] = jArray.optLong(i);
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3120
                    , EventParams.setEventParams(getBusinessId(), 0, 0, createdIds));
        } else {
            eventManager.postEvent(3121
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
