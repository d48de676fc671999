/*
 * Binds transfer records into list rows for either the deposit or the withdrawal record screen,
 * depending on the recharge flag that setRecharge sets. createViewHolder inflates a row and caches
 * its text views in RecordViewHolder, and bindViewHolder fills those views from one
 * TransferRecord. The flag is read only at bind time, and setRecharge does not rebind anything
 * itself, so rows already on screen keep their old titles and state until they are bound again.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.Data.Asset.trade.TransferRecord;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.DateFormat;
import com.valsario.coin.UI.util.AmountFormatter;
import com.yunfan.base.widget.list.BaseListAdapter;

public class CoinOptRecordAdapter extends BaseListAdapter<TransferRecord> {

    private boolean recharge = true;//充币界面:true,提币界面:false

    public CoinOptRecordAdapter(Context context) {
        super(context);
    }

    @Override
    protected BaseListAdapter.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yf_adapter_coin_opt_record,parent,false);
        return new RecordViewHolder(convertView);
    }

    @Override
    protected void bindViewHolder(BaseListAdapter.ViewHolder holder, TransferRecord item, int position) {
        // A null item leaves every view in the row as it was, including the title and state texts
        // from an earlier bind.
        if(item==null){
            return;
        }
        RecordViewHolder recordViewHolder = (RecordViewHolder) holder;
        // The first row hides placeView and every later row shows it. Setting visibility in both
        // branches stops a view that was hidden for position 0 from staying hidden when it is
        // bound at another position.
        if (position == 0) {
            recordViewHolder.placeView.setVisibility(View.GONE);
        } else {
            recordViewHolder.placeView.setVisibility(View.VISIBLE);
        }
        // The visible text is the literal prefix followed by the id, so a transferId of 42 shows
        // "记录ID 42".
        recordViewHolder.recordIdView.setText("记录ID "+item.transferId);
        // Multiplies transferTime by 1000 before formatting it as seconds-to-milliseconds, and the
        // long literal keeps that product in long arithmetic.
        recordViewHolder.dateView.setText(DateFormat.format(item.transferTime * 1000L, "yyyy.MM.dd HH:mm:ss"));
        recordViewHolder.coinNumView.setText(AmountFormatter.format(item.transferAmount));
        recordViewHolder.coinAddressView.setText(item.address);
        // Recharge rows always show the success state. Only withdrawal rows read item.status.
        if (recharge) {
            recordViewHolder.coinNumTitleView.setText("充币数量");
            recordViewHolder.coinAddressTitleView.setText("充币地址");
            recordViewHolder.stateView.setText("成功");
            recordViewHolder.stateView.setTextColor(0xff999999);
        } else {
            recordViewHolder.coinNumTitleView.setText("提币数量");
            recordViewHolder.coinAddressTitleView.setText("提币地址");
            // Each case sets both the text and the color, then returns, which ends the method
            // because nothing follows the switch. Statuses 1 and 2 share one text, as do 3 and 4.
            // Failure states and unknown values share one color, the waiting states share another,
            // and 6 reuses the deposit-success color.
            switch (item.status) {
                case -1:
                    recordViewHolder.stateView.setText("审核不通过");
                    recordViewHolder.stateView.setTextColor(0xffff2d54);
                    return;
                case 0:
                    recordViewHolder.stateView.setText("等待审核");
                    recordViewHolder.stateView.setTextColor(0xfff5a623);
                    return;
                case 1:
                case 2:
                    recordViewHolder.stateView.setText("等待提交");
                    recordViewHolder.stateView.setTextColor(0xfff5a623);
                    return;
                case 3:
                case 4:
                    recordViewHolder.stateView.setText("区块确认中");
                    recordViewHolder.stateView.setTextColor(0xfff5a623);
                    return;
                case 5:
                    recordViewHolder.stateView.setText("提币失败");
                    recordViewHolder.stateView.setTextColor(0xffff2d54);
                    return;
                case 6:
                    recordViewHolder.stateView.setText("提币成功");
                    recordViewHolder.stateView.setTextColor(0xff999999);
                    return;
                default:
                    recordViewHolder.stateView.setText("状态错误");
                    recordViewHolder.stateView.setTextColor(0xffff2d54);
                    return;
            }
        }

    }

    /**
     * Looks up the row's eight text views once when the row is inflated, so bindViewHolder only
     * sets text and does no view lookups.
     */
    private class RecordViewHolder extends BaseListAdapter.ViewHolder {
        private TextView placeView;
        private TextView recordIdView;
        private TextView stateView;
        private TextView dateView;
        private TextView coinNumView;
        private TextView coinAddressView;
        private TextView coinNumTitleView;
        private TextView coinAddressTitleView;

        public RecordViewHolder(View itemView) {
            super(itemView);
            placeView = (TextView) findView(R.id.tv_place_hodel);
            recordIdView = (TextView) findView(R.id.tv_record_id);
            stateView = (TextView) findView(R.id.tv_record_state);
            dateView = (TextView) findView(R.id.tv_record_date);
            coinNumView = (TextView) findView(R.id.tv_record_coin_num);
            coinAddressView = (TextView) findView(R.id.tv_record_coin_address);
            coinNumTitleView = (TextView) findView(R.id.tv_record_coin_num_txt);
            coinAddressTitleView = (TextView) findView(R.id.tv_record_coin_address_txt);
        }
    }

    /**
     * Affects only rows bound after this call.
     */
    public void setRecharge(boolean recharge) {
        this.recharge = recharge;
    }
}
