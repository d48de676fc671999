/*
 * Asks the server for one page of shipping addresses and reports the result as an event. validate
 * reads the paging from the request data, so it must run before sendRequest for that paging to
 * apply; otherwise page 1 of 10 is asked for. parseResponse turns the reply's list into
 * AddressInfo objects through OrderParser, and notifyResult posts 3040 with the list and a
 * last-page flag, or 3041 with the error code.
 */
package com.valsario.coin.Engine.Business.Address;

import com.valsario.coin.Data.Address.AddressInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Engine.Business.Order.OrderParser;
import com.valsario.coin.Event.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉收货地址列表（默认地址在前）
 */
public class BusiGetAddressList extends BusinessNetBase {
    private int page = 1;
    private int pageSize = 10;
    private boolean lastPage = true;

    private List<AddressInfo> addresses = null;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getAddressList(getBusinessId(), page, pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        page = data.optInt("page", page);
        pageSize = data.optInt("page_SIZE", pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        addresses = new ArrayList<AddressInfo>();
        // A reply without last_page counts as the last page, so the event's flag ends paging.
        lastPage = json.optBoolean("last_page", true);

        JSONArray jArray = json.optJSONArray("list");
        // A missing list yields an empty, non-null list; entries that are not JSON objects are
        // skipped.
        for (int i = 0; jArray != null && i < jArray.length(); i++) {
            JSONObject jAddress = jArray.optJSONObject(i);
            if (jAddress != null) {
                addresses.add(OrderParser.parseAddress(jAddress));
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            // The third int is 1 on the last page and 0 otherwise; the address list travels as the
            // event object.
            eventManager.postEvent(3040
                    , EventParams.setEventParams(getBusinessId(), 0, lastPage ? 1 : 0, addresses));
        } else {
            eventManager.postEvent(3041
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
