/*
 * A filter dialog that lists record-type labels in a three-column grid and reports the user's
 * choice through OnTypeSelectedListener. initViews sets up the grid and its adapter, and
 * showRecordTypes fills it with either the YBT or the KT labels. bindListeners wires the ok,
 * cancel and item clicks. Tapping a label marks it selected, reports its position minus one, and
 * dismisses. Ok and cancel only dismiss.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AssetRecordSelTypeDialog extends BaseDialog {

    private TextView titleView;
    private RecyclerView typeListView;

    private AssetRecordSelRecordTypeAdapter typeAdapter;

    private TextView cancelView;
    private int selectedIndex = 0;

    public AssetRecordSelTypeDialog(Context context) {
        super(context, R.layout.yf_popup_window_sel_record_type);
    }

    @Override
    public void initViews() {
        this.titleView = (TextView) findView(R.id.tv_title);
        this.cancelView = (TextView) findView(R.id.tv_cancle);

        this.typeListView = (RecyclerView) findView(R.id.rv_ybt_type);

        // The grid has three columns laid out vertically. Auto-measure lets the grid size itself
        // to its rows inside the dialog.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 3, LinearLayoutManager.VERTICAL, false);
        gridLayoutManager.setAutoMeasureEnabled(true);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every label takes one cell, so labels fill rows three at a time, left to right.
                return 1;
            }
        });

        this.typeAdapter = new AssetRecordSelRecordTypeAdapter(this.context);

        this.typeListView.setLayoutManager(gridLayoutManager);
        this.typeListView.setAdapter(this.typeAdapter);
    }

    /**
     * type : 记录类型 0-- ybt 1--kt
     *
     * @param type
     */
    public void showRecordTypes(int type) {

        List<String> types = new ArrayList<>();

        // Any value other than 0 gets the KT list.
        if (type == 0) {
            types.add("全部");
            types.add("充币");
            types.add("提币");
            types.add("消费奖励");
            types.add("商家奖励");
            types.add("邀请奖励");
            types.add("活动奖励");
            types.add("用户奖励");
            this.titleView.setText("筛选YBT收支记录");

        } else {
            types.add("全部");
            types.add("充币");
            types.add("提币");
            types.add("收益金");
            types.add("商品消费");
            types.add("商品卖出");
            types.add("退款");
            this.titleView.setText("筛选KT收支记录");
        }

        // The selection goes back to the first label every time a list is shown, before the new
        // data is set.
        this.typeAdapter.setSelectedIndex(0);
        this.typeAdapter.setData(types);
    }

    @Override
    public void bindListeners() {
        this.cancelView.setOnClickListener(new CancelOkClickListener());
        findView(R.id.tv_ok).setOnClickListener(new CancelOkClickListener());
        this.typeAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<String>() {
            @Override
            public void onItemClick(View view, String item, BaseRecyclerViewAdapter.BaseViewHolder viewHolder) {
                if (item == null) {
                    return;
                }

                // The position is found from the label text. This works because the labels within
                // each list are distinct.
                int idx = typeAdapter.indexOf(item);
                typeAdapter.setSelectedIndex(idx);
                typeAdapter.notifyDataSetChanged();
                // For the YBT list, the reported number matches the recordType labelled in
                // AssetRecordAdapter. For example, 提币 at position 2 is reported as 1.
                if (listener != null) {
                    // index 0 is "all", reported as -1
                    listener.onTypeSelected(--idx);
                }
                dismiss();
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
    }

    public class CancelOkClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int resId = v.getId();

            switch (resId) {
                // Ok and cancel both only dismiss; neither reports a selection.
                case R.id.tv_ok:
                case R.id.tv_cancle:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * The listener is optional. Item clicks check it for null before reporting.
     */
    private OnTypeSelectedListener listener;

    public void setOnTypeSelectedListener(OnTypeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnTypeSelectedListener {
        void onTypeSelected(int index);
    }
}
