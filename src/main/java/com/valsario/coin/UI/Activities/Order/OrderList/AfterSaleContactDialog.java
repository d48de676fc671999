/*
 * Shows a dialog with the seller contact for an order's product, fetched from the engine when an
 * order is set. setOrder sends request type 630 with the product id and remembers that request's
 * id. Replies arrive through onEvent as event 3300 (success) or 3301 (failure), and only those
 * whose busiId matches that id fill the name, phone and mail labels. The constructor registers for
 * both events, so unregisterEvents must be called once the dialog is no longer needed. The ok
 * button reports action 0 to the listener and then closes the dialog.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Goods.GoodsContactInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 联系商家弹窗
 */
public class AfterSaleContactDialog extends BaseDialog implements EventListener {

    /**
     * Callback for the dialog's buttons; the only action code the shown code sends is 0, from the
     * ok button, together with the order last passed to setOrder.
     */
    public interface OnActionListener {
        //0 点击ok
        void onAction(OrderInfo order, int action);
    }

    private TextView titleView;
    private TextView cancelView;
    private TextView okView;
    private TextView busiNameView;
    private TextView busiPhoneView;
    private TextView busiMailView;

    /**
     * Switches the content area between the loading state and state 3 around each contact request;
     * it is built in initViews from the frame container and the inner layout.
     */
    EmptyViewHelper stateView;

    private OrderInfo order;

    private OnActionListener actionListener;

    /**
     * Id of the latest contact request; it starts at -1 and is replaced on each request, so
     * replies to earlier requests no longer match and are dropped in onEvent.
     */
    private int requestId = -1;

    protected EngineManager engineMgr;
    protected EventManager eventMgr;

    public AfterSaleContactDialog(Context context) {
        super(context,R.layout.yf_popup_window_order_after_sale_connect_busi);
        // Managers are looked up by key from the application; the event manager is needed right
        // away because both events are registered in this constructor.
        engineMgr = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        eventMgr = (EventManager)ValsarioApplication.getManager("EVENT_MGR");
        eventMgr.register(3300,this);
        eventMgr.register(3301,this);
    }

    @Override
    public void initViews() {
        titleView = (TextView)findView(R.id.tv_title);
        cancelView = (TextView)findView(R.id.tv_cancle);
        okView = (TextView)findView(R.id.tv_ok);
        busiNameView = (TextView)findView(R.id.tv_order_after_sale_busi_name);
        busiPhoneView = (TextView)findView(R.id.tv_order_after_sale_busi_phone);
        busiMailView = (TextView)findView(R.id.tv_order_after_sale_busi_mail);

        FrameLayout flContainer = (FrameLayout)findView(R.id.fl_container);
        View llContainer = findView(R.id.ll_borther);

        stateView = new EmptyViewHelper(context,flContainer,llContainer);
    }

    /**
     * 设置取消按钮是否显示
     */
    public void setCancelVisible(boolean visible) {
        // Like the other setters, this does nothing while the view has not been found yet, which
        // happens only in initViews.
        if(cancelView == null) {
            return ;
        }

        cancelView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionListener(OnActionListener listener){
        this.actionListener = listener;
    }

    public void setTitle(String msg){
        if(titleView == null) {
            return ;
        }
        titleView.setText(msg);
    }

    public void setOkText(String text) {
        if(okView == null) {
            return ;
        }
        okView.setText(text);
    }

    public void setOkTextColor(int color){
        if(okView == null) {
            return ;
        }
        okView.setTextColor(color);
    }

    /**
     * Shows loading, takes a new request id, adds goods_id to the parameter object jsons[1] and
     * sends jsons[0] as a string. If building the JSON throws, only the trace is printed, the
     * state stays loading and requestId already holds the new id.
     */
    private void requestGoodsContact(long goodsId){
        stateView.setState(EmptyViewHelper.STATE_LOADING);
        try {
            requestId = engineMgr.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(requestId,630);
            jsons[1].put("goods_id",goodsId);
            engineMgr.sendRequest(jsons[0].toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventType, EventParams eventParams) {
        // Both events carry the originating request id in busiId; events for any other request are
        // ignored.
        switch (eventType){
            case 3300:
                //联系人信息
                if(requestId == eventParams.busiId){
                    showContact(eventParams);
                }
                break;
            case 3301:
                if(requestId == eventParams.busiId){
                    clearContact(eventParams);
                }
                break;

        }
    }
    private void showContact(EventParams eventParams){
        // State 3 is set before the null check, so it applies even when the event carries no
        // contact object; in that case the labels keep what they showed before.
        stateView.setState(3);
        GoodsContactInfo goodsContact = (GoodsContactInfo)eventParams.obj;
        if(goodsContact == null ){
            return;
        }
        busiNameView.setText("联系人：" + goodsContact.contact_name);
        busiPhoneView.setText("电话：" + goodsContact.contact_phone);
        busiMailView.setText("邮箱：" + goodsContact.contact_email);
    }
    private void clearContact(EventParams eventParams){
        stateView.setState(3);
        // arg1 of the failure event is handed to the error toast, and the labels fall back to
        // their bare prefixes.
        ToastUtil.showError(context,eventParams.arg1);
        busiNameView.setText("联系人：" );
        busiPhoneView.setText("电话：" );
        busiMailView.setText("邮箱：" );
    }

    /**
     * A null order, or an order without a product, is stored but sends no request and leaves the
     * labels unchanged. Otherwise the prefixes are reset so an earlier order's contact is not
     * shown while the new reply is awaited.
     */
    public void setOrder(OrderInfo order){
        this.order = order;
        if(this.order == null){
            return;
        }
        if(this.order.product == null){
            return;
        }
        requestGoodsContact(order.product.id);
        busiNameView.setText("联系人：" );
        busiPhoneView.setText("电话：" );
        busiMailView.setText("邮箱：" );
    }

    @Override
    public void bindListeners() {
        // One handler serves all four clickable views and dispatches on the view id.
        ClickHandler clickHandler = new ClickHandler();
        cancelView.setOnClickListener(clickHandler);
        okView.setOnClickListener(clickHandler);
        findView(R.id.tv_order_after_sale_busi_call_phone).setOnClickListener(clickHandler);
        findView(R.id.tv_order_after_sale_busi_copy_mail).setOnClickListener(clickHandler);
    }

    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tv_ok:
                    if(actionListener != null){
                        actionListener.onAction(order,0);
                    }
                    // fall through: ok also closes the dialog
                case R.id.tv_cancle:
                    dismiss();
                    break;
                case R.id.tv_order_after_sale_busi_call_phone:
                    // Dialing and copying use the contact fields stored on the order's product,
                    // not the contact fetched by requestGoodsContact; with no order or no product
                    // the click does nothing.
                    if(order == null){
                        return;
                    }
                    if(order.product == null){
                        return;
                    }
                    // ACTION_DIAL opens the dialer with the number filled in and leaves placing
                    // the call to the user.
                    Intent phoneIntent = new Intent( Intent.ACTION_DIAL, Uri.parse("tel:"+order.product.contact_phone));
                    context.startActivity(phoneIntent);
                    break;
                case R.id.tv_order_after_sale_busi_copy_mail:
                    if(order == null){
                        return;
                    }
                    if(order.product == null){
                        return;
                    }
                    com.yunfan.base.utils.ClipboardUtil.copy(context,order.product.contact_email );
                    ToastUtil.showToast(context,R.string.yf_business_copy_email_success);
                    break;
            }

        }
    }

    @Override
    public void showDialog() {
        super.showDialog();

    }

    @Override
    public void dismiss() {
        super.dismiss();

    }
    /**
     * Counterpart of the constructor's registrations; call it when the dialog is done so no
     * further 3300 or 3301 events reach it.
     */
    public void unregisterEvents(){
        eventMgr.unregister(3300,this);
        eventMgr.unregister(3301,this);
    }

}
