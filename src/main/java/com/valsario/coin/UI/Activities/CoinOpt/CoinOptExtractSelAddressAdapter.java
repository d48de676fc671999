/*
 * Binds a list of coin addresses to rows that show each address's name and link, and marks one row
 * with a dot as selected. The marked row is the one whose position, found through indexOf, equals
 * selectedIndex. The owner reads and changes that index through the accessors, and
 * setSelectedIndex only stores the value without rebinding any row.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

/**
 * 选择到账地址
 */
public class CoinOptExtractSelAddressAdapter extends BaseRecyclerViewAdapter<CoinAddressInfo> {
    /**
     * Position of the selected item; defaults to the first entry.
     */
    private int selectedIndex = 0;

    private class AddressViewHolder extends BaseViewHolder {
        public TextView titleView;
        public TextView addressView;
        public ImageView dotView;
        public LinearLayout rootLayout;

        public AddressViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) findView(R.id.tv_ybt_record_type_name);
            dotView = (ImageView) findView(R.id.img_ybt_record_type_dot);
            rootLayout = (LinearLayout) findView(R.id.ll_root);
            addressView = (TextView) findView(R.id.tv_coin_address);
            // Forced visible here so the link text shows in every row.
            addressView.setVisibility(View.VISIBLE);
            // Registers the whole row with the base adapter's click handling.
            addClickView(rootLayout);
        }
    }

    public CoinOptExtractSelAddressAdapter(Context context) {
        super(context);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    protected int getViewType(int position) {
        // A single row type is used for all items.
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.yf_adapter_ybt_record_sel_type,
                parent, false);
        return new AddressViewHolder(itemView);
    }

    @Override
    protected void bindHolder(BaseViewHolder holder, CoinAddressInfo item) {
        // For a null item the holder keeps whatever it showed before.
        if (item == null) {
            return;
        }
        AddressViewHolder addressViewHolder = (AddressViewHolder) holder;
        addressViewHolder.titleView.setText(item.addressName);
        // indexOf finds the item's position in the adapter's data. For example, with selectedIndex
        // 2 only the third item shows its dot.
        addressViewHolder.dotView.setVisibility(indexOf(item) == selectedIndex ? View.VISIBLE : View.GONE);
        addressViewHolder.addressView.setText(item.addressLink);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
