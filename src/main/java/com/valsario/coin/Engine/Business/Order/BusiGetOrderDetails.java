/*
 * Fetches one order's details. validate reads "order_id", sendRequest passes it to NetManager, and
 * parseResponse builds the OrderInfo through OrderParser.parse.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 获取订单详情: posts 3000 with the OrderInfo, or 3001.
 */
public class BusiGetOrderDetails extends BusinessNetBase {
    private long orderId = 0;
    private OrderInfo order;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getOrderDetails(getBusinessId(), orderId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Keeps the previous id, starting at 0, when absent.
        orderId = data.optLong("order_id", orderId);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // All field reading is left to OrderParser.parse, the parser used for full orders rather
        // than cart rows.
        order = OrderParser.parse(json);
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3000
                    , EventParams.setEventParams(getBusinessId(), 0, 0, order));
        } else {
            eventManager.postEvent(3001
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
