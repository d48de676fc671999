/*
 * Fetches one page of home goods cards and posts them. validate takes the page and page size.
 * sendRequest asks NetManager for that page. parseResponse records the reply's page and last-page
 * flag and turns "list" into GoodsItem cards. notifyResult posts 2050 or 2051. parseGoodsItems is
 * also used by the home module lists.
 */
package com.valsario.coin.Engine.Business.Goods;

import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页商品列表（分页）
 */
public class BusiHomeGoodsList extends BusinessNetBase {
    /**
     * Defaults used when the request omits them: page 1, 10 per page.
     */
    private int page = 1;
    private int pageSize = 10;
    /**
     * True until a reply says otherwise, so a reply without "last_page" ends paging.
     */
    private boolean lastPage = true;

    private List<GoodsItem> goods = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getHomeGoodsList(getBusinessId(), page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Each value keeps its previous one when the key is absent; the size key is spelled
        // "page_SIZE".
        page = data.optInt("page", page);
        pageSize = data.optInt("page_SIZE", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The reply's page is the one posted back: HomeFragment replaces its list on page 1.
        page = json.optInt("page", page);
        // Missing flag counts as the last page.
        lastPage = json.optBoolean("last_page", true);
        goods = parseGoodsItems(json.optJSONArray("list"));
    }

    /** Goods cards {"id","name","cover","price","rebat"}; entries that are not objects are skipped. */
    static List<GoodsItem> parseGoodsItems(JSONArray jArray) {
        // A null array gives an empty list, never null, because the loop condition checks jArray
        // first.
        List<GoodsItem> items = new ArrayList<GoodsItem>();
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jItem = jArray.optJSONObject(i);
            if (jItem != null) {
                GoodsItem item = new GoodsItem();
                item.id = jItem.optLong("id");
                item.name = jItem.optString("name");
                item.coverUrl = jItem.optString("cover");
                // Missing or non-numeric price and "rebat" become 0.0; "rebat" is stored as
                // contributeRate.
                item.price = jItem.optDouble("price", 0.0);
                item.contributeRate = jItem.optDouble("rebat", 0.0);
                items.add(item);
            }
        }
        return items;
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // arg1 is the page of the reply, arg2 1 marks the last page.
            eventManager.postEvent(2050
                    , EventParams.setEventParams(getBusinessId(), page, lastPage ? 1 : 0, goods));
        } else {
            eventManager.postEvent(2051
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
