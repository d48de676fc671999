/*
 * Looks up dialog_confirm's four text views in initViews and sets click handlers on the two
 * buttons in bindListeners; both are called from the BaseDialog constructor. Callers then fill in
 * the texts with the setters before showDialog. The listener is optional and can be set at any
 * time, because the handlers read it when a button is tapped.
 */
package com.valsario.coin.UI.Views.Dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;

/**
 * Title, message and two buttons. Either button closes the dialog and then tells the listener.
 */
public class ConfirmDialog extends BaseDialog {

    public interface ConfirmDialogListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    private TextView titleView;
    private TextView messageView;
    private TextView positiveView;
    private TextView negativeView;
    /**
     * If this is left null, the buttons only close the dialog.
     */
    private ConfirmDialogListener listener;

    public ConfirmDialog(Context context) {
        super(context, R.layout.dialog_confirm);
    }

    @Override
    public void initViews() {
        titleView = (TextView) findView(R.id.tv_confirm_title);
        messageView = (TextView) findView(R.id.tv_confirm_message);
        positiveView = (TextView) findView(R.id.tv_confirm_positive);
        negativeView = (TextView) findView(R.id.tv_confirm_negative);
    }

    @Override
    public void bindListeners() {
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so it is already closing when the
                // listener runs.
                dismiss();
                if (listener != null) {
                    listener.onPositiveClick();
                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onNegativeClick();
                }
            }
        });
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // An empty or null title hides the title view completely. The message and the button texts
        // have no such rule.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(String message) {
        messageView.setText(message);
    }

    public void setPositiveText(String text) {
        positiveView.setText(text);
    }

    public void setNegativeText(String text) {
        negativeView.setText(text);
    }

    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }
}
