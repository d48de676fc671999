/*
 * Fetches one page of all goods in a home module, identified by its type, along with the module
 * cover. validate reads the page, page size and "page_type". sendRequest passes them to
 * NetManager. parseResponse keeps the cover, the last-page flag and the cards parsed by
 * BusiHomeGoodsList.parseGoodsItems. notifyResult posts 2054 with the cover in a Bundle, or 2055
 * with the error code.
 */
package com.valsario.coin.Engine.Business.Goods;

import android.os.Bundle;

import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 首页模块的全部商品（分页），连同模块封面
 */
public class BusiHomeModeMoreList extends BusinessNetBase {
    private int page = 1;
    private int pageSize = 10;
    private int type = 0;
    private boolean lastPage = true;
    private String cover = "";

    private List<GoodsItem> goods = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getHomeModelMoreList(getBusinessId(), type, page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        page = data.optInt("page", page);
        pageSize = data.optInt("page_SIZE", pageSize);
        // The module type comes from the key "page_type", not "type".
        type = data.optInt("page_type", type);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // Missing "last_page" counts as the last page.
        lastPage = json.optBoolean("last_page", true);
        // optString gives an empty string when "cover" is absent, so the Bundle never carries null
        // from here.
        cover = json.optString("cover");
        // An empty reply (no "list") posts no goods.
        JSONArray jArray = json.optJSONArray("list");
        goods = jArray == null ? null : BusiHomeGoodsList.parseGoodsItems(jArray);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // arg1 is the requested page, not one read from the reply; arg2 1 marks the last page.
            EventParams params = EventParams.setEventParams(getBusinessId(), page, lastPage ? 1 : 0, goods);
            Bundle data = new Bundle();
            data.putString("cover", cover);
            params.setData(data);
            eventManager.postEvent(2054, params);
        } else {
            eventManager.postEvent(2055
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
