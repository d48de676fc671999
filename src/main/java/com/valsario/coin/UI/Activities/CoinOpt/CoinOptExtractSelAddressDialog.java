/*
 * Shows a popup list of saved withdrawal addresses and hands the one the user confirms to an
 * AddressSelectListener. The owner sets the coin type and callback, then calls showAddresses to
 * fill the list and showDialog to open it. Tapping a row only moves the adapter's highlight; the
 * dialog's own selectedIndex changes only when showAddresses resets it to 0 or when OK is pressed.
 * So reopening the dialog brings back the last confirmed row, not one tapped and left unconfirmed.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

import java.util.List;

public class CoinOptExtractSelAddressDialog extends BaseDialog {

    public interface AddressSelectListener {
        void onAddressSelected(CoinAddressInfo selectedAddress);
    }

    private TextView cancelButton, okButton;
    private RecyclerView addressList;
    /**
     * selectedIndex is the last confirmed (or reset) row and is reapplied to the adapter in
     * showDialog. coinType is only forwarded to the add-address screen.
     */
    private int selectedIndex, coinType;
    private CoinOptExtractSelAddressAdapter adapter;

    private AddressSelectListener callback;

    public CoinOptExtractSelAddressDialog(Context context) {
        super(context, R.layout.yf_popup_window_coin_opt_extract_sel_address);
    }

    @Override
    public void initViews() {
        cancelButton = (TextView) findView(R.id.tv_cancle);
        okButton = (TextView) findView(R.id.tv_ok);

        addressList = (RecyclerView) findView(R.id.rv_opt_extract_sel_address);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        addressList.setLayoutManager(linearLayoutManager);
        adapter = new CoinOptExtractSelAddressAdapter(context);
        addressList.setAdapter(adapter);
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setCallback(AddressSelectListener callback) {
        this.callback = callback;
    }

    /**
     * An empty or null list swaps the RecyclerView for the "no address" view, hides the cancel
     * button and relabels OK. OK then only closes the dialog, because the OK handler needs a
     * non-zero item count.
     */
    public void showAddresses(List<CoinAddressInfo> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            findView(R.id.tv_nothing_address).setVisibility(View.VISIBLE);
            findView(R.id.rv_opt_extract_sel_address).setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            okButton.setText("取消");
            adapter.setData(addresses);
        } else {
            findView(R.id.tv_nothing_address).setVisibility(View.GONE);
            findView(R.id.rv_opt_extract_sel_address).setVisibility(View.VISIBLE);
            // A non-empty list always starts with its first address preselected.
            selectedIndex = 0;
            adapter.setSelectedIndex(selectedIndex);
            adapter.setData(addresses);
            adapter.notifyDataSetChanged();
            cancelButton.setVisibility(View.VISIBLE);
            okButton.setText("确定");
        }
    }

    @Override
    public void bindListeners() {
        ButtonClickListener buttonClickListener = new ButtonClickListener();
        cancelButton.setOnClickListener(buttonClickListener);
        okButton.setOnClickListener(buttonClickListener);
        findView(R.id.view_empty_space).setOnClickListener(buttonClickListener);
        findView(R.id.tv_add_new_address).setOnClickListener(buttonClickListener);

        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<CoinAddressInfo>() {
            @Override
            public void onItemClick(View v, CoinAddressInfo coinAddressInfo, BaseRecyclerViewAdapter.BaseViewHolder baseViewHolder) {
                // The selection comes from the item's position in the adapter's data. It stays
                // uncommitted until OK copies it into selectedIndex.
                int index = adapter.indexOf(coinAddressInfo);
                adapter.setSelectedIndex(index);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showDialog() {
        super.showDialog();
        // This restores the last confirmed row, so a highlight that was tapped but not confirmed
        // is discarded on reopen.
        adapter.setSelectedIndex(selectedIndex);
        adapter.notifyDataSetChanged();
    }

    public class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Cancel and the empty space around the panel just fall through to dismiss. Only ids
            // not listed here return without closing the dialog.
            switch (v.getId()) {
                case R.id.tv_cancle:
                case R.id.view_empty_space:
                    break;
                case R.id.tv_ok:
                    if (callback != null && adapter.getItemCount() != 0) {
                        selectedIndex = adapter.getSelectedIndex();
                        // A value of -1 from the adapter means no row is highlighted, and then
                        // nothing is delivered to the callback.
                        if (selectedIndex != -1) {
                            CoinAddressInfo coinAddressInfo = adapter.getItem(selectedIndex);
                            callback.onAddressSelected(coinAddressInfo);
                        }
                    }
                    break;
                case R.id.tv_add_new_address:
                    // Opens the add-address screen for the current coin type, then closes this
                    // dialog, so the list is not refreshed here.
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptExtractAddAddressActivity");
                    intent.putExtra("coin_type", coinType);
                    Router.getInstance().open(context, intent, "");
                    break;
                default:
                    return;
            }
            dismiss();
        }
    }
}
