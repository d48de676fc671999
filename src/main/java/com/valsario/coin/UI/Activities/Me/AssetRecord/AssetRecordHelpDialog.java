/*
 * A help dialog with a title, body text and a cancel button, built on BaseDialog with its own
 * layout. initViews looks up the three text views and bindListeners attaches a click handler to
 * the cancel view. setTitle and setContent write into views found by initViews, so they need it to
 * have run first. Tapping cancel dismisses the dialog.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;

public class AssetRecordHelpDialog extends BaseDialog {

    private TextView titleView;
    private TextView contentView;

    private TextView cancelView;

    public AssetRecordHelpDialog(Context context) {
        super(context, R.layout.yf_popup_window_ybt_record_help);
    }

    @Override
    public void initViews() {
        this.cancelView = (TextView) findView(R.id.tv_cancle);
        this.titleView = (TextView) findView(R.id.tv_title);
        this.contentView = (TextView) findView(R.id.tv_content);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void bindListeners() {
        AssetRecordHelpDialog.CancelClickListener listener = new AssetRecordHelpDialog.CancelClickListener();
        this.cancelView.setOnClickListener(listener);
    }

    public void setContent(String content) {
        this.contentView.setText(content);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void showDialog() {
        super.showDialog();
    }

    public class CancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Only the cancel view's id dismisses the dialog. Clicks from any other view are
            // ignored.
            switch (v.getId()) {
                case R.id.tv_cancle:
                    dismiss();
                    break;
                default:
                    break;

            }
        }
    }
}
