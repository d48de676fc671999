/*
 * Lists record filter names in a recycler view. A dot marks the entry whose position equals
 * selectedIndex. The selection is only stored by setSelectedIndex, and it shows after the rows are
 * next bound.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.R;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

public class AssetRecordSelRecordTypeAdapter extends BaseRecyclerViewAdapter<String> {//交易记录筛选条件

    /**
     * -1 matches no position, so no dot is shown until an index is set.
     */
    private int selectedIndex = -1;

    public AssetRecordSelRecordTypeAdapter(Context context) {
        super(context);
    }

    @Override
    protected int getViewType(int position) {
        return 0;
    }

    @Override
    protected BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.yf_adapter_ybt_record_sel_type, parent, false);
        return new RecordTypeViewHolder(v);
    }

    @Override
    protected void bindHolder(BaseViewHolder baseViewHolder, String type) {
        if (null == type) {
            return;
        }

        RecordTypeViewHolder viewHolder = (RecordTypeViewHolder) baseViewHolder;
        viewHolder.typeNameText.setText(type);

        // The position comes from indexOf on the name, so if a name appears twice, only its first
        // position can match the selection.
        int position = indexOf(type);

        if (selectedIndex == position) {
           viewHolder.typeDotImage.setVisibility(View.VISIBLE);
        } else {
            viewHolder.typeDotImage.setVisibility(View.GONE);
        }
    }

    private class RecordTypeViewHolder extends BaseViewHolder {
        public LinearLayout rootLayout;
        public TextView typeNameText;
        public ImageView typeDotImage;

        public RecordTypeViewHolder(View v) {
            super(v);

            rootLayout = (LinearLayout) findView(R.id.ll_root);
            typeNameText = (TextView) findView(R.id.tv_ybt_record_type_name);
            typeDotImage = (ImageView) findView(R.id.img_ybt_record_type_dot);

            addClickView(rootLayout);
        }
    }

    /**
     * Stores the index without rebinding rows, so the caller must refresh the list for the dot to
     * move.
     */
    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }
}
