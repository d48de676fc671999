/*
 * Fetches a page of platform headlines as title and link pairs. validate sets the page and size,
 * sendRequest passes them on, and parseResponse rebuilds the list and the last-page flag from each
 * reply.
 */
package com.valsario.coin.Engine.Business.News;

import com.valsario.coin.Data.News.NewsItem;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 平台头条列表: posts 2030 with the page's NewsItem list (arg1 page, arg2 1 on the last page),
 * 2031 with the error code on failure.
 */
public class BusiNews extends BusinessNetBase {
    /**
     * Defaults used when the request omits them: page 1, 10 per page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True until a reply says otherwise.
     */
    private boolean lastPage = true;

    private ArrayList<NewsItem> news = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getNews(getBusinessId(), page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Absent keys keep the previous values; the size key is "page_SIZE".
        page = data.optInt("page", page);
        pageSize = data.optInt("page_SIZE", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A fresh list per reply; without "list" an empty list is posted.
        news = new ArrayList<NewsItem>();
        lastPage = json.optBoolean("last_page", true);
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jNews = jArray.optJSONObject(i);
            // Entries that are not objects are skipped; missing title or link become empty
            // strings.
            if (jNews != null) {
                NewsItem item = new NewsItem();
                item.title = jNews.optString("title");
                item.link = jNews.optString("link");
                news.add(item);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // arg1 is the requested page, since the reply's page is not read here.
            eventManager.postEvent(2030
                    , EventParams.setEventParams(getBusinessId(), page, lastPage ? 1 : 0, news));
        } else {
            eventManager.postEvent(2031
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
