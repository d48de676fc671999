/*
 * Renders trade records as list rows. Each row shows a formatted amount, a timestamp and a type
 * label chosen from the record's asset type and record type. bindViewHolder first resets the row's
 * styling, then hands labelling to setYbtTypeText for asset type 0 or setKtTypeText for asset type
 * 1, and either of those may recolour the amount. RecordViewHolder looks up the four text views
 * once, when the row is created.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.Asset.trade.TradeRecord;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.DateFormat;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.widget.list.BaseListAdapter;

public class AssetRecordAdapter extends BaseListAdapter<TradeRecord> {

    public AssetRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListAdapter.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with attachToRoot false because the list attaches the row view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yf_adapter_record, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    protected void bindViewHolder(BaseListAdapter.ViewHolder viewHolder, TradeRecord item, int position) {

        // A null item leaves the row unbound and returns before any view is touched.
        if (item == null) {
            return;
        }

        RecordViewHolder recordViewHolder = (RecordViewHolder) viewHolder;
        // set record value and time
        recordViewHolder.numText.setText(AmountFormatter.format(item.amount));
        // The amount colour is reset on every bind because both label methods change it for record
        // type 1. Without this reset, a recycled row could keep that colour.
        recordViewHolder.numText.setTextColor(0xFF4F5B6F);
        ToastUtil.setNumberTypeface(context, recordViewHolder.numText);
        // createTime is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic, so
        // 1500000000 becomes 1500000000000 before formatting.
        recordViewHolder.timeText.setText(DateFormat.format(item.createTime * 1000L, "yyyy.MM.dd HH:mm:ss"));

        // deal state
        recordViewHolder.dealStateText.setVisibility(View.GONE);

        // An asset type other than 0 or 1 leaves typeNameText as it was.
        switch (item.assetType) {
            // ybt record type
            case 0:
                setYbtTypeText(recordViewHolder, item);
                break;

            // kt record type
            case 1:
                setKtTypeText(recordViewHolder, item);
                break;

            default:
                break;
        }
    }


    /**
     * set ybt type text
     */
    private void setYbtTypeText(RecordViewHolder viewHolder, TradeRecord item) {

        // Record type 1 is the only case that also recolours the amount. Any record type not
        // listed gets the placeholder label.
        switch (item.recordType) {
            case 0:
                viewHolder.typeNameText.setText("YBT 充币");
                break;
            case 1:
                viewHolder.typeNameText.setText("YBT 提币");
                viewHolder.numText.setTextColor(0xFFFF2D54);
                break;
            case 2:
                viewHolder.typeNameText.setText("YBT 消费奖励");
                break;
            case 3:
                viewHolder.typeNameText.setText("YBT 商家奖励");
                break;
            case 4:
                viewHolder.typeNameText.setText("YBT 邀请奖励");
                break;
            case 5:
                viewHolder.typeNameText.setText("YBT 活动奖励");
                break;
            case 6:
                viewHolder.typeNameText.setText("YBT 用户奖励");
                break;
            case 7:
                viewHolder.typeNameText.setText("YBT 项目奖励");
                break;
            default:
                viewHolder.typeNameText.setText("YBT --");
                break;
        }
    }

    /**
     * set kt type text
     */
    private void setKtTypeText(RecordViewHolder viewHolder, TradeRecord item) {
        // This follows the same scheme as setYbtTypeText, with labels for record types 0 to 5 and
        // a placeholder for anything else.
        switch (item.recordType) {
            case 0:
                viewHolder.typeNameText.setText("KT 充币");
                break;
            case 1:
                viewHolder.typeNameText.setText("KT 提币");
                viewHolder.numText.setTextColor(0xFFFF2D54);
                break;
            case 2:
                viewHolder.typeNameText.setText("KT 收益金");
                break;
            case 3:
                viewHolder.typeNameText.setText("KT 消费");
                break;
            case 4:
                viewHolder.typeNameText.setText("KT 商品卖出");
                break;
            case 5:
                viewHolder.typeNameText.setText("KT 退款");
                break;

            default:
                viewHolder.typeNameText.setText("KT --");
                break;
        }
    }

    /**
     * record view holder
     */
    private class RecordViewHolder extends BaseListAdapter.ViewHolder {

        public TextView typeNameText;
        public TextView timeText;
        public TextView numText;
        public TextView dealStateText;

        /**
         * Each of the four fields is bound to one view id from the inflated row, so binding does
         * no lookups.
         */
        public RecordViewHolder(View itemView) {
            super(itemView);
            this.typeNameText = (TextView) findView(R.id.tv_record_type_name);
            this.numText = (TextView) findView(R.id.tv_record_num);
            this.timeText = (TextView) findView(R.id.tv_record_time);
            this.dealStateText = (TextView) findView(R.id.tv_record_deal_state);
        }
    }
}
