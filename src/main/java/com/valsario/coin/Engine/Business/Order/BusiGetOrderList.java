/*
 * Fetches one page of the user's orders for one list type. validate reads list_type, page and
 * page_size from the request data and keeps the field defaults (type 0, page 1, size 10) for any
 * missing key. sendRequest passes them to the request, and parseResponse turns the reply's list
 * into OrderInfo objects through OrderParser. notifyResult then posts those orders, or the error
 * code.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取订单列表: one page of the user's orders of one list type (0 all, 1 unpaid, 2 paid, 3 shipped,
 * 4 completed, 5 after-sale). Posts 2990 (obj List<OrderInfo>, arg2 1 = last page) or 2991.
 */
public class BusiGetOrderList extends BusinessNetBase {
    private int listType = 0;
    private int page = 1;
    private int pageSize = 10;
    /**
     * Set again from last_page on every reply, with true as the default, so a reply that lacks the
     * key ends further paging.
     */
    private boolean lastPage = true;

    private List<OrderInfo> orders = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getOrderList(getBusinessId(), listType, page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        listType = data.optInt("list_type", listType);
        page = data.optInt("page", page);
        pageSize = data.optInt("page_size", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A new list is built for each reply, so a missing or empty list array posts an empty list
        // rather than null; entries that are not objects are skipped.
        orders = new ArrayList<OrderInfo>();
        lastPage = json.optBoolean("last_page", true);
        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jOrder = jArray.optJSONObject(i);
            if (jOrder != null) {
                orders.add(OrderParser.parse(jOrder));
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // arg2 carries lastPage as 1 or 0; the failure event carries only the error code.
            eventManager.postEvent(2990
                    , EventParams.setEventParams(getBusinessId(), 0, lastPage ? 1 : 0, orders));
        } else {
            eventManager.postEvent(2991
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
