/*
 * Fetches the home banner list from the server and posts it as event 2040, or an error code as
 * event 2041. No request data is read: sendRequest passes only the business id, and parseResponse
 * builds BannerItem objects from the reply's list for notifyResult to report.
 */
package com.valsario.coin.Engine.Business.Banner;

import com.valsario.coin.Data.banner.BannerItem;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告（banner）列表
 */
public class BusiGetBanner extends BusinessNetBase {
    private List<BannerItem> banners = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getBanners(getBusinessId());
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A new list is built for each reply. A reply without a list yields an empty list, and
        // entries that are not JSON objects are skipped.
        banners = new ArrayList<BannerItem>();
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jBanner = jArray.optJSONObject(i);
            if (jBanner != null) {
                BannerItem item = new BannerItem();
                // A missing image or link becomes an empty string, matching BannerItem's defaults.
                item.imageUrl = jBanner.optString("image");
                item.link = jBanner.optString("link");
                banners.add(item);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2040
                    , EventParams.setEventParams(getBusinessId(), 0, 0, banners));
        } else {
            eventManager.postEvent(2041
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
