/*
 * Counts the orders of the seller's goods. The counts object is parsed with
 * BusiQueryOrderCount.parseCounts, and sale_count is read alongside it; the success event carries
 * the map as its object and sale_count in arg2.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.Map;

/**
 * 卖家查询卖出订单统计: the orders of the seller's goods counted by status ("counts", as in
 * BusiQueryOrderCount) and those under after-sale ("sale_count"). Posts 3250 (obj Map<Integer,
 * Integer>, arg2 = sale_count) or 3251.
 */
public class BusiQuerySellerOrderCount extends BusinessNetBase {
    private Map<Integer, Integer> counts;
    private int saleCount;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getSellerOrderCount(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        counts = BusiQueryOrderCount.parseCounts(json.optJSONObject("counts"));
        // 0 when the key is missing, so the event then reports no after-sale orders.
        saleCount = json.optInt("sale_count");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3250
                    , EventParams.setEventParams(getBusinessId(), 0, saleCount, counts));
        } else {
            eventManager.postEvent(3251
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
