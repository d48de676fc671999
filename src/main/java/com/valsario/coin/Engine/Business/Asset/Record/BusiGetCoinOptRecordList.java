/*
 * Fetches one page of coin deposit or withdrawal records and posts them with an end-of-list flag.
 * validate overrides the type, operation type, page and page size from the input, and sendRequest
 * passes all four on. parseResponse builds one TransferRecord per list entry. notifyResult posts
 * 3180 with the records and 1 or 0 for listEnded, or 3181 with errorCode.
 */
package com.valsario.coin.Engine.Business.Asset.Record;

import com.valsario.coin.Data.Asset.trade.TransferRecord;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉数字币入提币记录列表数据
 */
public class BusiGetCoinOptRecordList extends BusinessNetBase {
    private int type = 0;
    private int optType = 1;
    private int page = 1;
    private int pageSize = 10;
    private boolean listEnded = false;

    private List<TransferRecord> records = null;
    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getCoinOptRecordList(getBusinessId() , type , optType , page , pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        // Each optInt falls back to the field's current value, so absent keys keep the defaults
        // (type 0, optType 1, page 1, size 10) or whatever an earlier validate set.
        type = data.optInt("type" , type);
        optType = data.optInt("opt_type" , optType);
        page = data.optInt("page" , page);
        pageSize = data.optInt("page_SIZE" , pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        records = new ArrayList<TransferRecord>();

        // A missing "list_ended" counts as ended, so listeners receive 1 in that case.
        listEnded = json.optBoolean("list_ended", true);

        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0 ; jArray != null && i < jArray.length(); i++) {
            JSONObject jRecord = jArray.optJSONObject(i);
            // Entries that are not JSON objects are skipped, so records can be shorter than the
            // returned array.
            if (jRecord != null) {
                TransferRecord record = new TransferRecord();
                record.transferId = jRecord.optLong("id");
                record.status = jRecord.optInt("status");
                record.address = jRecord.optString("address");
                record.transferAmount = jRecord.optDouble("amount" , 0.0);
                record.txHash = jRecord.optString("address");
                record.transferTime = jRecord.optLong("create_time");
                records.add(record);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(3180
                    , EventParams.setEventParams(getBusinessId(),
                            0 , listEnded ? 1 : 0 , records));
        } else {
            eventManager.postEvent(3181
                    , EventParams.setEventParams(getBusinessId(),errorCode,0));
        }
    }
}
