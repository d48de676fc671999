/*
 * Fetches one page of transaction records, each as a TradeRecord, and posts them with an
 * end-of-list flag. validate sets the asset type, transaction type, page and page size from the
 * input, and sendRequest passes all four to the request. parseResponse builds the list.
 * notifyResult posts 2070 with the records and 1 or 0 for listEnded on success, or 2071 with
 * errorCode.
 */
package com.valsario.coin.Engine.Business.Asset.Record;

import com.valsario.coin.Data.Asset.trade.TradeRecord;
import com.valsario.coin.Engine.Business.Base.BusinessNetBase;
import com.valsario.coin.Event.EventParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 拉交易流水记录列表数据
 */
public class BusiGetRecordList extends BusinessNetBase {
    private int type = 0;
    /**
     * -1 remains when the input has no "transaction_type", and it is sent to the request
     * unchanged.
     */
    private int transactionType = -1;
    private int page = 1;
    private int pageSize = 10;
    private boolean listEnded = false;

    private List<TradeRecord> records = null;
    @Override
    public void sendRequest() {
        super.sendRequest();
        request.getRecordList(getBusinessId() , type,transactionType , page , pageSize);
    }

    @Override
    public boolean validate(JSONObject data) {
        super.validate(data);
        type = data.optInt("type" , type);
        transactionType = data.optInt("transaction_type" , transactionType);
        page = data.optInt("page" , page);
        pageSize = data.optInt("page_SIZE" , pageSize);
        return true;
    }

    @Override
    protected void parseResponse(JSONObject json) {
        // The list is replaced on every parse, so each response yields only its own page. A
        // missing "list_ended" below counts as ended.
        records = new ArrayList<TradeRecord>();

        listEnded = json.optBoolean("list_ended", true);

        JSONArray jArray = json.optJSONArray("list");
        for (int i = 0 ; jArray != null && i < jArray.length(); i++) {
            JSONObject jRecord = jArray.optJSONObject(i);
            if (jRecord != null) {
                TradeRecord record = new TradeRecord();
                record.assetType = jRecord.optInt("type");
                record.recordType = jRecord.optInt("transaction_type");
                // No default is passed for amount and lock_amount, so a missing or non-numeric
                // value yields NaN rather than 0.0.
                record.amount = jRecord.optDouble("amount");
                record.lockAmount = jRecord.optDouble("lock_amount");
                record.lockType = jRecord.optInt("lock_type");
                record.lockTime = jRecord.optInt("lock_time");
                record.createTime = jRecord.optLong("create_time");
                records.add(record);
            }
        }
    }

    @Override
    public void notifyResult() {
        super.notifyResult();
        if (success) {
            eventManager.postEvent(2070
                    , EventParams.setEventParams(getBusinessId(),
                            0 , listEnded ? 1 : 0 , records));
        } else {
            eventManager.postEvent(2071
                    , EventParams.setEventParams(getBusinessId(),errorCode,0));
        }
    }
}
