/*
 * Shows a yes/no prompt for an order action, with settable title, content and button texts. The
 * caller stores the order and a request code with setOrderContext and a listener with
 * setConfirmListener. Pressing ok hands both values back through onConfirm and then closes the
 * dialog, while cancel only closes it.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;

public class OrderConfirmDialog extends BaseDialog {

    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    private TextView contentView;

    private OrderInfo order;
    /**
     * Code chosen by the caller and passed back unchanged, so one listener can tell which action
     * was confirmed.
     */
    private int requestCode;
    private OnConfirmListener listener;

    public OrderConfirmDialog(Context context) {
        super(context,R.layout.yf_popup_window_order_list);
    }

    @Override
    public void initViews() {
        cancelView = (TextView)findView(R.id.tv_cancle);
        okView = (TextView)findView(R.id.tv_ok);
        titleView = (TextView)findView(R.id.tv_prompt_title);
        contentView = (TextView)findView(R.id.tv_prompt_content);
    }

    /**
     * Can be called again before each showing; the values in place at the moment of the click are
     * the ones reported.
     */
    public void setOrderContext(OrderInfo order,int requestCode){
        this.order = order;
        this.requestCode = requestCode;
    }

    public void setConfirmListener(OnConfirmListener listener){
        this.listener = listener;
    }

    public void setOkText(String text) {
        // Like the other text setters, this is a no-op while the view is null, that is before
        // initViews has found it.
        if(okView == null) {
            return ;
        }
        okView.setText(text);
    }

    @Override
    public void bindListeners() {
        ClickHandler clickHandler = new ClickHandler();
        cancelView.setOnClickListener(clickHandler);
        okView.setOnClickListener(clickHandler);
    }

    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_cancle:
                    //点击取消操作
                    dismiss();
                    break;
                case R.id.tv_ok:
                    // The listener is called before dismiss, with the order and requestCode last
                    // set.
                    if(listener != null){
                        listener.onConfirm(order,requestCode);
                    }
                    dismiss();
                    break;

            }
        }
    }

    public void setCancelText(String text) {
        if(cancelView == null) {
            return ;
        }
        cancelView.setText(text);
    }

    @Override
    public void showDialog() {
        super.showDialog();

    }

    public void setTitleText(String text){
        if(titleView == null){
            return;
        }
        titleView.setText(text);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    public void setContentText(String text){
        if(contentView == null){
            return;
        }
        contentView.setText(text);
    }

    /**
     * Called only from the ok button; order and requestCode are null and 0 if setOrderContext was
     * never called.
     */
    public interface OnConfirmListener {
        void onConfirm(OrderInfo order, int requestCode);
    }
}
