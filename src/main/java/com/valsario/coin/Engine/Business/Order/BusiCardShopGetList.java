/*
 * Fetches one page of the shopping cart. validate sets the page and size, and sendRequest asks
 * NetManager for them. parseResponse turns each row of "list" into an OrderInfo through
 * OrderParser.parseCartRow, and notifyResult posts 3290 with the rows and the last-page flag, or
 * 3291.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉购物车列表（分页）
 */
public class BusiCardShopGetList extends BusinessNetBase {
    /**
     * Defaults used when the request omits them: page 1, 10 per page.
     */
    private int page = 1;
    private int pageSize = 10;
    private boolean lastPage = true;

    private List<OrderInfo> orders = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getCartList(getBusinessId(), page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        page = data.optInt("page", page);
        // Absent keys keep the previous values; the size key is "page_SIZE".
        pageSize = data.optInt("page_SIZE", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A new list per reply, empty when "list" is missing.
        orders = new ArrayList<OrderInfo>();
        lastPage = json.optBoolean("last_page", true);

        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jRow = jArray.optJSONObject(i);
            if (jRow != null) {
                // Non-object entries are skipped; every other row goes through the same parser as
                // BusiCardShopCountOpt.
                orders.add(OrderParser.parseCartRow(jRow));
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        // Unlike the home and news lists, arg1 is always 0 here; the page is not posted.
        if (success) {
            // arg2 1 = the last page
            eventManager.postEvent(3290
                    , EventParams.setEventParams(getBusinessId(), 0, lastPage ? 1 : 0, orders));
        } else {
            eventManager.postEvent(3291
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
