/*
 * Fetches a page of platform notices and posts them as a list of NoticeItems. validate sets the
 * page and size, and sendRequest passes them to NetManager.getNotices. parseResponse rebuilds the
 * list and the last-page flag from the reply. notifyResult posts 2020 with the page and list, or
 * 2021 with the error code.
 */
package com.valsario.coin.Engine.Business.News;

import com.valsario.coin.Data.News.NoticeItem;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 平台通知列表
 */
public class BusiNotices extends BusinessNetBase {
    /**
     * Defaults used when the request omits them: page 1, 10 per page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True until a reply says otherwise; a reply without "last_page" also ends paging.
     */
    private boolean lastPage = true;

    // HomeFragment casts the payload to ArrayList.
    private ArrayList<NoticeItem> notices = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getNotices(getBusinessId(), page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Absent keys keep their previous values.
        page = data.optInt("page", page);
        pageSize = data.optInt("page_SIZE", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A new list per reply, so a reply without "list" posts an empty list, not null.
        notices = new ArrayList<NoticeItem>();
        lastPage = json.optBoolean("last_page", true);
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jNotice = jArray.optJSONObject(i);
            // Non-object entries are skipped; missing fields become empty strings.
            if (jNotice != null) {
                NoticeItem item = new NoticeItem();
                item.title = jNotice.optString("title");
                item.link = jNotice.optString("link");
                notices.add(item);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2020
                    , EventParams.setEventParams(getBusinessId(), page, lastPage ? 1 : 0, notices));
        } else {
            eventManager.postEvent(2021
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
