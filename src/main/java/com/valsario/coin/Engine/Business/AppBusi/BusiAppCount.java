/*
 * Runs a countdown inside the engine task with no server call: parseRequest reads count, and
 * onStart blocks its thread while it posts one tick per second.
 */
package com.valsario.coin.Engine.Business.AppBusi;

import com.valsario.coin.Engine.Business.Base.BusinessBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 倒计时: posts event 3 once a second with the count left (arg1), from busi_data "count" down to 1.
 */
public class BusiAppCount extends BusinessBase {
    private int count = 0;

    @Override
    public boolean parseRequest(JSONObject request) {
        super.parseRequest(request);
        // A missing or zero count makes onStart post nothing.
        count = request.optInt("count", 0);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // For example, a count of 3 posts 3, 2 and 1 with one-second gaps, about two seconds in
        // all; no sleep follows the last tick.
        for (int left = count; left >= 1; left--) {
            eventManager.postEvent(3, EventParams.setEventParams(getBusinessId(), left, 0));
            if (left > 1) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt ends the countdown early, and the remaining ticks are never
                    // posted.
                    return;
                }
            }
        }
    }
}
