/*
 * Looks up a shipment by logistics_id, the id an order carries in its own logistics_id field. The
 * reply's express_name and express_id become a LogisticsInfo, which is posted with the success
 * event.
 */
package com.valsario.coin.Engine.Business.Order;

import com.valsario.coin.Data.Order.LogisticsInfo;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import org.json.JSONObject;

/**
 * 物流查询: the express company and tracking number of a shipment; posts 3220 with the
 * LogisticsInfo, or 3221.
 */
public class BusiQueryLogisticsInfo extends BusinessNetBase {
    private long logisticsId = 0;
    private LogisticsInfo logistics;

    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getLogisticsInfo(getBusinessId(), logisticsId);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        logisticsId = data.optLong("logistics_id", logisticsId);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // A fresh object is built for each reply; missing keys become empty strings, so listeners
        // get a non-null object whose fields may be empty.
        logistics = new LogisticsInfo();
        logistics.expressName = json.optString("express_name");
        logistics.expressId = json.optString("express_id");
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3220
                    , EventParams.setEventParams(getBusinessId(), 0, 0, logistics));
        } else {
            eventManager.postEvent(3221
                    , EventParams.setEventParams(getBusinessId(), errorCode, 0));
        }
    }
}
