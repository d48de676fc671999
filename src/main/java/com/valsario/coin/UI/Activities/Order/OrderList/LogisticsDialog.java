/*
 * Shows the courier name and tracking number of an order in a dialog. setOrder sends request type
 * 560 with the order's logistics id. Replies arrive through onEvent as event 3220 (success) or
 * 3221 (failure) and are applied only when their busiId matches the latest request id. The
 * managers are fetched in initViews and the events registered in bindListeners, so both must run
 * before setOrder or unregisterEvents. The tracking number kept from the last reply is what the
 * copy button puts on the clipboard.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Order.LogisticsInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Dialog.BaseDialog;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流详情弹窗
 */
public class LogisticsDialog extends BaseDialog implements EventListener {

    private TextView cancelView;
    private TextView okView;
    private TextView expressNameView;
    private TextView expressIdView;
    EmptyViewHelper stateView;

    /**
     * Tracking number from the last successful reply; empty until then, reset to empty on failure,
     * and copied as it is by the copy button.
     */
    private String expressId = "";

    private OrderInfo order;
    /**
     * Latest request id, -1 before any request; replies carrying another busiId are dropped.
     */
    private int requestId = -1;

    protected EngineManager engineMgr;
    protected EventManager eventMgr;

    public LogisticsDialog(Context context) {
        super(context,R.layout.yf_popup_window_order_list_look_logistics);

    }

    @Override
    public void initViews() {
        // Managers are fetched here rather than in the constructor, so requestLogistics,
        // bindListeners and unregisterEvents depend on initViews having run.
        engineMgr = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        eventMgr = (EventManager)ValsarioApplication.getManager("EVENT_MGR");
         cancelView = (TextView)findView(R.id.tv_cancle);
         okView = (TextView)findView(R.id.tv_ok);
        expressNameView = (TextView)findView(R.id.tv_express_name);
        expressIdView = (TextView)findView(R.id.tv_express_id);
        FrameLayout flContainer = (FrameLayout)findView(R.id.fl_container);
        View llContainer = findView(R.id.ll_borther);
        stateView = new EmptyViewHelper(context,flContainer,llContainer);

    }

    /**
     * Shows loading, then builds and sends the request the same way as the contact dialog; on a
     * JSONException only the trace is printed and the loading state remains.
     */
    private void requestLogistics(long logisticsId){
        stateView.setState(EmptyViewHelper.STATE_LOADING);
        try {
            requestId = engineMgr.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(requestId,560);
            jsons[1].put("logistics_id",logisticsId);
            engineMgr.sendRequest(jsons[0].toString());
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventType, EventParams eventParams) {

        switch (eventType){
            case 3220:
                //物流信息
                if(eventParams.busiId == requestId){
                    showLogistics(eventParams);
                }
                break;
            case 3221:
                if(eventParams.busiId == requestId){
                    clearLogistics(eventParams);
                }
                break;

        }
    }
    private void showLogistics(EventParams eventParams){
        // State 3 is set before the null check, so a reply without a LogisticsInfo still sets it
        // but leaves expressId and the labels as they were.
        stateView.setState(3);
        LogisticsInfo logisticsInfo = (LogisticsInfo)eventParams.obj;
        if(logisticsInfo == null){
            return;
        }
        expressId = logisticsInfo.expressId;
        expressNameView.setText(logisticsInfo.expressName);
        expressIdView.setText(logisticsInfo.expressId);

    }
    private void clearLogistics(EventParams eventParams){
        stateView.setState(3);
        // expressId is cleared along with the labels, so a later copy puts an empty string on the
        // clipboard rather than an older number.
        ToastUtil.showError(context,eventParams.arg1);
        expressId = "";
        expressNameView.setText("");
        expressIdView.setText("");
    }

    public void setOrder(OrderInfo order){
        this.order = order;
        if(this.order == null){
            return;
        }
        // Only the order's own logistics_id is sent, so a null product does not matter here; a
        // null order stores null and sends nothing.
        requestLogistics(this.order.logistics_id);
    }

    @Override
    public void bindListeners() {
        ClickHandler clickHandler = new ClickHandler();
        cancelView.setOnClickListener(clickHandler);
        okView.setOnClickListener(clickHandler);
        findView(R.id.tv_open_details).setOnClickListener(clickHandler);
        findView(R.id.tv_copy_express_id).setOnClickListener(clickHandler);

        // The event subscription is tied to bindListeners; unregisterEvents removes the same two
        // ids.
        eventMgr.register(3220,this);
        eventMgr.register(3221,this);

    }

    public class ClickHandler implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                // Ok and cancel both just close the dialog.
                case R.id.tv_ok:
                case R.id.tv_cancle:
                    dismiss();
                    break;
                case R.id.tv_open_details:
                    //打开网络浏览器
                    Intent intent = new Intent("com.valsario.coin.UI.Views.Webview.NFBrowserActivity");
                    intent.putExtra("url", "https://www.kuaidi100.com");
                    Router.getInstance().open(context, intent, null);
                    break;

                case R.id.tv_copy_express_id:
                    com.yunfan.base.utils.ClipboardUtil.copy(context,expressId );
                    ToastUtil.showToast(context,R.string.yf_order_copy_express_id_success);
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
    public void unregisterEvents(){
        eventMgr.unregister(3220,this);
        eventMgr.unregister(3221,this);
    }


}
