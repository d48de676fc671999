/*
 * Counts the user's orders per status. parseCounts turns the reply's counts object into a map from
 * status number to count, and BusiQuerySellerOrderCount reuses it for the same job. The map is
 * posted on success.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 查询订单状态统计: the user's orders counted by status ("counts": {"1": n, ...}, status codes as
 * in OrderParser). Posts 3240 (obj Map<Integer, Integer> status -> count) or 3241.
 */
public class BusiQueryOrderCount extends BusinessNetBase {
    private Map<Integer, Integer> counts;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getOrderCount(getBusinessId());
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        counts = parseCounts(json.optJSONObject("counts"));
    }

    /**
     * Package-level so that the seller count can share it. A null object gives an empty map, and
     * each key is parsed as an integer: {"1":3,"2":0} yields {1=3, 2=0}. A key that is not a
     * number throws NumberFormatException out of this method.
     */
    static Map<Integer, Integer> parseCounts(JSONObject json) {
        Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
        for (Iterator<String> keys = json == null ? null : json.keys(); keys != null && keys.hasNext(); ) {
            String key = keys.next();
            // optInt gives 0 for a value that is not a number.
            counts.put(Integer.valueOf(key), json.optInt(key));
        }
        return counts;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3240
                    , EventParams.setEventParams(getBusinessId(), 0, 0, counts));
        } else {
            eventManager.postEvent(3241
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
