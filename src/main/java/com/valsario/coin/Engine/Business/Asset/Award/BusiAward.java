/*
 * Fetches one page of the user's daily award records for a time range and reports it as an event.
 * validate copies the page, page size and time bounds from the request data; sendRequest passes
 * them to the request object. parseResponse maps each reply entry onto a PositionSummary, and
 * notifyResult posts either the list or the error code.
 */
package com.valsario.coin.Engine.Business.Asset.Award;

import com.valsario.coin.Data.Asset.position.PositionSummary;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖励: one page of the user's daily YBT awards between start_time and end_time, each entry a
 * PositionSummary. Posts 2010 (obj List<PositionSummary>, arg2 1 = last page) or 2011.
 */
public class BusiAward extends BusinessNetBase {
    private int page = 1;
    private int pageSize = 10;
    /**
     * The time bounds default to empty strings, which are sent as they are when the request data
     * has none.
     */
    private String startTime = "";
    private String endTime = "";
    private boolean lastPage = true;

    private List<PositionSummary> awards = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getAwardList(getBusinessId(), page, pageSize, startTime, endTime);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        page = data.optInt("page", page);
        pageSize = data.optInt("page_size", pageSize);
        // optString with a fallback keeps the current value, empty at first, when the key is
        // absent.
        startTime = data.optString("start_time", startTime);
        endTime = data.optString("end_time", endTime);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The list is rebuilt on every reply, so entries from an earlier page never carry over.
        awards = new ArrayList<PositionSummary>();
        // A missing last_page counts as the last page, so the event reports 1.
        lastPage = json.optBoolean("last_page", true);
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jAward = jArray.optJSONObject(i);
            if (jAward != null) {
                PositionSummary award = new PositionSummary();
                // optString without a fallback gives an empty string, not null, for a missing
                // time.
                award.time = jAward.optString("time");
                // Each missing amount reads as 0.0. The parts are copied as sent, and nothing
                // checks that they add up to total_award.
                award.totalAward = jAward.optDouble("total_award", 0.0);
                award.dealAward = jAward.optDouble("deal_award", 0.0);
                award.actionAward = jAward.optDouble("action_award", 0.0);
                award.agentAward = jAward.optDouble("agent_award", 0.0);
                award.userAward = jAward.optDouble("user_award", 0.0);
                awards.add(award);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2010
                    , EventParams.setEventParams(getBusinessId(), 0, lastPage ? 1 : 0, awards));
        } else {
            eventManager.postEvent(2011
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
