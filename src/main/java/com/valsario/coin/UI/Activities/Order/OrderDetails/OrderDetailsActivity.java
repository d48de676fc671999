/*
 * Shows one order's details and lets the user act on it: cancel, pay, delete, apply for
 * after-sale, view logistics or confirm receipt. initData reads the order id and type from the
 * intent and registers for eleven event codes. initView binds the views and sends the detail
 * request. Its reply event reaches showOrderInfo, which fills in the goods, address and price
 * fields and lays out the three action buttons by order status. Each button carries an ACTION_ tag
 * that handleAction turns into a confirm dialog, another screen or a direct request. Each request
 * stores its id in a busiId field so onEvent can match replies to it.
 */
package com.valsario.coin.UI.Activities.Order.OrderDetails;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Activities.Order.OrderList.AfterSaleContactDialog;
import com.valsario.coin.UI.Activities.Order.OrderList.LogisticsDialog;
import com.valsario.coin.UI.Activities.Order.OrderList.OrderConfirmDialog;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.DateFormat;
import com.valsario.coin.UI.util.ImageLoader;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.yunfan.base.utils.CommonUtils;
import com.yunfan.base.utils.DensityUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements EventListener {

    protected EventManager eventManager;
    protected EngineManager engineManager;
    /**
     * Each field holds the id of the latest request of its kind and stays -1 until one is sent.
     * onEvent compares it with params.busiId, and a newer request of the same kind overwrites it,
     * so a late reply to an older request no longer matches.
     */
    private int detailBusiId = -1;
    private int cancelBusiId = -1;
    private int deleteBusiId = -1;
    private int refundBusiId = -1;
    private int receiveBusiId = -1;

    /**
     * These values are stored as button tags by showOrderStatus, showSaleStatus and the 3230/3260
     * handlers, then read back in the click listener to choose a branch in handleAction.
     */
    private final int ACTION_CANCEL = 1;
    private final int ACTION_PAY = 2;
    private final int ACTION_DELETE = 3;
    private final int ACTION_REFUND = 4;
    private final int ACTION_LOGISTICS = 5;
    private final int ACTION_CONFIRM_RECEIVE = 6;

    /**
     * Stays 0 when the intent carries no order_id, and that value is then sent in the detail
     * request.
     */
    private long orderId = 0;
    private int orderType = 1;//1,普通订单 ,其他,售后订单
    /**
     * Copied from orderInfo.total_amount at the end of showOrderInfo, so it is 0 until the first
     * detail reply; it is passed to the payment screen as the amount.
     */
    private double totalAmount;
    private OrderInfo orderInfo;
    private TextView titleView, statusView, receiverView, phoneView, addressView;
    private TextView goodsNameView, totalPriceView, contributeView, sizeView, quantityView;

    private TextView orderIdView, timeView, pricesView, contributionView, ybtView,
            releaseStatusView, remarkView, goodsPriceView;
    private TextView rightButton, leftButton, middleButton;
    private ImageView coverView;
    /**
     * One confirm dialog serves cancel, delete and confirm-receipt. handleAction rewrites all four
     * texts and the type each time, so no wording from an earlier action carries over.
     */
    private OrderConfirmDialog confirmDialog;
    private LogisticsDialog logisticsDialog;
    private AfterSaleContactDialog contactDialog;

    @Override
    protected void initData() {
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        // Every code registered here must also be removed in release, or this activity
        // stays registered after it is released.
        eventManager.register(3000, this);
        eventManager.register(3001, this);
        eventManager.register(3050, this);
        eventManager.register(3130, this);
        eventManager.register(3131, this);
        eventManager.register(3140, this);
        eventManager.register(3141, this);
        eventManager.register(3230, this);
        eventManager.register(3231, this);
        eventManager.register(3260, this);
        eventManager.register(3261, this);

        // order_type falls back to 1, which showOrderStatus treats as an ordinary order.
        orderId = getIntent().getLongExtra("order_id", orderId);
        orderType = getIntent().getIntExtra("order_type",1);
    }

    @Override
    public void onEvent(int eventId, EventParams params) {
        // Each request kind has two codes: one handled as success and one whose arg1 is shown as
        // an error toast. Error toasts and most view changes are limited to the matching busiId,
        // so replies to requests from other screens do nothing there.
        switch (eventId) {
            case 3000:
                if (detailBusiId == params.busiId) {
                    showOrderInfo(params);
                }
                break;
            case 3001:
                if (detailBusiId == params.busiId) ToastUtil.showError(this, params.arg1);
                break;
            // 3050 reloads the order for any busiId, so changes made elsewhere show up here.
            case 3050:
                //刷新订单
                requestOrderDetail();
                break;
            case 3131:
                if (cancelBusiId == params.busiId) ToastUtil.showError(this, params.arg1);
                break;
            // The reload happens for any cancel success, even one this screen did not send. Only
            // the toast is limited to this screen's own request.
            case 3130:
                //刷新订单
                requestOrderDetail();
                if (cancelBusiId == params.busiId)
                    ToastUtil.showToast(this, "订单取消成功");
                break;
            case 3141:
                if (deleteBusiId == params.busiId) ToastUtil.showError(this, params.arg1);
                break;
            // Finishes for any delete success, whether or not this screen sent it. The toast
            // appears only when the id matches deleteBusiId, and it is shown after finish has been
            // called.
            case 3140:
                finish();
                if (deleteBusiId == params.busiId)
                    ToastUtil.showToast(this, "订单删除成功");
                break;
            case 3231:
                if (refundBusiId == params.busiId) ToastUtil.showError(this, params.arg1);
                break;
            // Switches the left button to the same disabled look that showSaleStatus uses for
            // sale_status 1, without waiting for a reload.
            case 3230:
                if (refundBusiId == params.busiId) {
                    leftButton.setText("售后中");
                    leftButton.setTextColor(0xFFCCCCCC);
                    leftButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    leftButton.setTag(ACTION_REFUND);
                    leftButton.setVisibility(View.VISIBLE);
                    leftButton.setEnabled(false);
                }
                break;
            case 3261:
                if (receiveBusiId == params.busiId) ToastUtil.showError(this, params.arg1);
                break;
            // Greys out and disables the confirm-receipt button but leaves its text alone; the
            // status line changes only on the next detail reload.
            case 3260:
                if (params.busiId == receiveBusiId) {
                    ToastUtil.showToast(this, "确认收货成功");
                    rightButton.setTextColor(0xFFCCCCCC);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    rightButton.setTag(ACTION_CONFIRM_RECEIVE);
                    rightButton.setVisibility(View.VISIBLE);
                    rightButton.setEnabled(false);
                }
                break;

        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_order_details);
        titleView = (TextView) findViewById(R.id.activiy_title);
        statusView = (TextView) findViewById(R.id.tv_order_state);
        receiverView = (TextView) findViewById(R.id.tv_ship_address_name);
        phoneView = (TextView) findViewById(R.id.tv_ship_address_phone);
        addressView = (TextView) findViewById(R.id.tv_ship_address_details);
        goodsNameView = (TextView) findViewById(R.id.tv_order_goods_name);
        totalPriceView = (TextView) findViewById(R.id.tv_order_total_prices);
        contributeView = (TextView) findViewById(R.id.tv_goods_contribute);
        sizeView = (TextView) findViewById(R.id.tv_goods_size);
        quantityView = (TextView) findViewById(R.id.tv_goods_num);
        coverView = (ImageView) findViewById(R.id.img_order_goods_cover);
        orderIdView = (TextView) findViewById(R.id.tv_order_id);
        timeView = (TextView) findViewById(R.id.tv_order_time);
        goodsPriceView = (TextView) findViewById(R.id.tv_order_goods_prices);
        pricesView = (TextView) findViewById(R.id.tv_order_prices);
        contributionView = (TextView) findViewById(R.id.tv_order_contribution_value);
        ybtView = (TextView) findViewById(R.id.tv_order_get_ybt);
        releaseStatusView = (TextView) findViewById(R.id.tv_order_release_status);
        remarkView = (TextView) findViewById(R.id.tv_order_remark);
        leftButton = (TextView) findViewById(R.id.tv_left_btn);
        middleButton= (TextView) findViewById(R.id.tv_middle_btn);
        rightButton = (TextView) findViewById(R.id.tv_right_btn);
        // The dialogs are created here because initListener attaches listeners to confirmDialog
        // and contactDialog, and release unregisters the other two.
        confirmDialog = new OrderConfirmDialog(this);
        logisticsDialog = new LogisticsDialog(this);
        contactDialog = new AfterSaleContactDialog(this);
        // Sends the first detail request. It needs engineManager from initData, and the reply
        // arrives later as an event that writes into the views bound above.
        requestOrderDetail();
    }

    @Override
    protected void release() {
        // Both dialogs that listen to events are unregistered here.
        contactDialog.unregisterEvents();
        logisticsDialog.unregisterEvents();

        eventManager.unregister(3000, this);
        eventManager.unregister(3001, this);
        eventManager.unregister(3050, this);
        eventManager.unregister(3130, this);
        eventManager.unregister(3131, this);
        eventManager.unregister(3140, this);
        eventManager.unregister(3141, this);
        eventManager.unregister(3230, this);
        eventManager.unregister(3231, this);
        eventManager.unregister(3260, this);
        eventManager.unregister(3261, this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_activity).setOnClickListener(clickListener);
        // Uses views bound in initView, so this must run after initView.
        titleView.setText(R.string.yf_order_details);
        leftButton.setOnClickListener(clickListener);
        middleButton.setOnClickListener(clickListener);
        rightButton.setOnClickListener(clickListener);
        findViewById(R.id.ll_goods_area).setOnClickListener(clickListener);
        // The type passed to setOrderContext in handleAction comes back here: 1 cancels, 2 deletes
        // and 4 confirms receipt, each with its own request. Any other type does nothing.
        confirmDialog.setConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(OrderInfo orderInfo, int type) {
                if (orderInfo == null) return;
                switch (type) {
                    case 1:
                        cancelOrder(orderInfo.id);
                        break;
                    case 2:
                        deleteOrder(orderInfo.id);
                        break;
                    case 4:
                        confirmReceipt(orderInfo.id);
                        break;
                    default:
                        break;

                }
            }
        });
        // Every action from the after-sale dialog sends the after-sale application for that order;
        // the type argument is ignored.
        contactDialog.setActionListener(new AfterSaleContactDialog.OnActionListener() {
            @Override
            public void onAction(OrderInfo orderInfo, int type) {
                if (orderInfo == null) return;
                applyAfterSale(orderInfo.id);
            }
        });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_activity:
                    finish();
                    break;
                // Opens the goods details screen through Router, using an intent action and the
                // product id. Taps made before the detail reply arrives are ignored because
                // orderInfo is still null.
                case R.id.ll_goods_area:
                    //进入商品详情
                    if (orderInfo == null || orderInfo.product == null) return;
                    Intent goodsDetailIntent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
                    goodsDetailIntent.putExtra("id", orderInfo.product.id);
                    Router.getInstance().open(OrderDetailsActivity.this, goodsDetailIntent, "");
                    break;
                case R.id.tv_left_btn:
                case R.id.tv_middle_btn:
                case R.id.tv_right_btn:
                    // All three buttons take one path. The action is whatever tag was last set on
                    // the button, so the same button means different actions in different
                    // statuses.
                    int action = (Integer) v.getTag();
                    handleAction(action);
                    break;
                default:
                    break;
            }

        }
    };

    /*
     * 确认收货
     * */
    private void confirmReceipt(long orderId) {

        // A fresh request id is stored before the build so the 3260 or 3261 reply can be matched.
        // Parameters go into data[1], and data[0] is serialized and sent. On a JSONException only
        // a stack trace is printed and no request goes out.
        try {
            receiveBusiId = engineManager.nextRequestId();
            JSONObject[] data = RequestBuilder.build(receiveBusiId, 600);
            data[1].put("order_id", orderId);
            engineManager.sendRequest(data[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void cancelOrder(long orderId) {
        try {
            // Same request pattern as confirmReceipt; the stored id is matched against 3130 and
            // 3131 replies.
            cancelBusiId = engineManager.nextRequestId();
            JSONObject[] data = RequestBuilder.build(cancelBusiId, 492);
            data[1].put("order_id", orderId);
            engineManager.sendRequest(data[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteOrder(long orderId) {
        try {
            deleteBusiId = engineManager.nextRequestId();
            JSONObject[] data = RequestBuilder.build(deleteBusiId, 493);
            // order_ids is sent as a JSON array holding just this one order, e.g. order 42 becomes
            // [42]; replies come as 3140 or 3141.
            JSONArray orderList = new JSONArray();
            orderList.put(orderId);
            data[1].put("order_ids", orderList);
            engineManager.sendRequest(data[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*
     * 申请售后
     * */
    private void applyAfterSale(long orderId) {
        try {
            // Replies 3230 and 3231 are matched against refundBusiId.
            refundBusiId = engineManager.nextRequestId();
            JSONObject[] data = RequestBuilder.build(refundBusiId, 570);
            data[1].put("order_id", orderId);
            engineManager.sendRequest(data[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /*
     * 售后状态
     * */
    private void showSaleStatus(int status) {
        // Only the left button changes. Value 0 shows an active apply button, 1 and 2 show
        // disabled grey labels, and any other value leaves the button as it was. Case 0 does not
        // call setEnabled itself; it relies on showOrderStatus having enabled the button just
        // before.
        switch (status) {
            case 0://未申请售后
                leftButton.setText("申请售后");
                leftButton.setTextColor(0xFF666666);
                leftButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                leftButton.setTag(ACTION_REFUND);
                leftButton.setVisibility(View.VISIBLE);
                break;
            case 1://售后中
                leftButton.setText("售后中");
                leftButton.setTextColor(0xFFCCCCCC);
                leftButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                leftButton.setTag(ACTION_REFUND);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setEnabled(false);
                break;
            case 2://售后完成
                leftButton.setText("售后完成");
                leftButton.setTextColor(0xFFCCCCCC);
                leftButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                leftButton.setTag(ACTION_REFUND);
                leftButton.setVisibility(View.VISIBLE);
                leftButton.setEnabled(false);
                break;
        }
    }

    /**
     * 显示订单商品信息
     */
    private void showGoods(OrderInfo orderInfo) {
        // Needs product and product.models to be present. Every model is checked, and the one
        // whose id equals product_model_id fills in size, both prices, contribution and cover. If
        // none matches, those fields keep their previous text; if several match, the last one
        // wins.
        goodsNameView.setText(orderInfo.product.title);
        quantityView.setText("x" + orderInfo.quantity);
        for (GoodsModelInfo model : orderInfo.product.models) {
            if (model == null || model.id != orderInfo.product_model_id) continue;
            sizeView.setText(String.format(getString(R.string.yf_order_goods_size), model.title));
            totalPriceView.setText(AmountFormatter.format(model.sale_price));
            // rebat is multiplied by 100 through BigDecimal and truncated to an int, e.g. 0.155
            // gives 15. A plain double product would give 28 for 0.29, since 0.29*100 is 28.999…,
            // while BigDecimal.valueOf gives 29.
            contributeView.setText(String.format(getString(R.string.yf_order_contribution_value), java.math.BigDecimal.valueOf(model.rebat).movePointRight(2).intValue()));
            goodsPriceView.setText(AmountFormatter.format(model.sale_price));
            // Only the first image is loaded, and only when the list is not empty and that entry
            // is not null.
            if (model.images != null && !model.images.isEmpty()) {
                String coverUrl = model.images.get(0);
                if(coverUrl!=null){
                    ImageLoader.load(this,coverUrl,coverView,
                            ImageLoader.buildOptions(15, 1, 1));
                }

            }
        }
    }

    /*
     * 显示用户收货地址
     * */
    private void showAddress(OrderInfo orderInfo) {

        receiverView.setText(orderInfo.address_info.receiver);
        phoneView.setText(orderInfo.address_info.tel);
        // The parts are joined with no separator, e.g. province P, city C, area A and details D
        // give PCAD.
        String fullAddress = orderInfo.address_info.province + orderInfo.address_info.city + orderInfo.address_info.area + orderInfo.address_info.address_details;
        addressView.setText(fullAddress);

    }

    /**
     * Dialog actions set the confirm dialog's texts and type, then break to the single showDialog
     * call at the end. Pay, after-sale and logistics open something else and return, and so does
     * cancelling an unpaid order.
     */
    private void handleAction(int action) {
        switch (action) {
            case ACTION_CANCEL:

                // An unpaid order (status 1) is cancelled at once with no dialog. A paid order
                // needs confirmation first, and the confirm listener then calls cancelOrder
                // through type 1.
                if (orderInfo.status == 1) {//待付款状态
                    cancelOrder(orderInfo.id);
                    return;
                } else {//已付款状态
                    confirmDialog.setCancelText("不取消");
                    confirmDialog.setOkText("确认取消");
                    confirmDialog.setTitleText("取消订单");
                    confirmDialog.setContentText("该订单已付款成功，取消订单，将会扣除贡献值后退还剩余款项。确认取消？");
                    confirmDialog.setOrderContext(orderInfo, 1);
                }
                break;
            case ACTION_PAY:
                if (orderInfo == null) return;
                // The payment screen takes a list of order ids. This screen passes a one-element
                // array with this order, plus totalAmount from the last detail reply.
                long[] orders = new long[]{orderInfo.id};
                Intent payIntent = new Intent("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity");
                payIntent.putExtra("order_list", orders);
                payIntent.putExtra("order_amount", totalAmount);
                Router.getInstance().open(this, payIntent, "");
                return;
            case ACTION_DELETE:
                confirmDialog.setCancelText("取消");
                confirmDialog.setOkText("确认");
                confirmDialog.setTitleText("删除订单");
                confirmDialog.setContentText("删除后订单记录不可恢复，确认删除？");
                confirmDialog.setOrderContext(orderInfo, 2);
                break;
            case ACTION_REFUND://申请售后

                // The request itself is sent by the action listener set on this dialog in
                // initListener.
                contactDialog.setOrder(orderInfo);
                contactDialog.showDialog();
                return;
            case ACTION_LOGISTICS://查看物流
                logisticsDialog.setOrder(orderInfo);
                logisticsDialog.showDialog();
                return;
            case ACTION_CONFIRM_RECEIVE://确认收货
                confirmDialog.setCancelText("取消");
                confirmDialog.setOkText("确认");
                confirmDialog.setTitleText("确认收货");
                confirmDialog.setContentText("确定后，冻结款项将会划扣给商家，该订单完成！");
                confirmDialog.setOrderContext(orderInfo, 4);
                break;
            default:
                return;
        }
        confirmDialog.showDialog();
    }

    protected void requestOrderDetail() {
        try {
            // Replaces detailBusiId, so only the reply to the newest detail request is shown. Also
            // called on events 3050 and 3130 to reload.
            detailBusiId = engineManager.nextRequestId();
            JSONObject[] data = RequestBuilder.build(detailBusiId, 390);
            data[1].put("order_id", orderId);
            engineManager.sendRequest(data[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lays out the status text, icon and the three buttons, but only when orderType is 1. The
     * waiting icon is set first and is replaced only for status 4 and for 5 or 6. For statuses 3
     * and 4 the left button comes from showSaleStatus.
     */
    private void showOrderStatus(OrderInfo orderInfo) {
        if (orderType == 1){//普通订单
            Drawable waitingDrawable = getResources().getDrawable(R.drawable.order_waiting);
            waitingDrawable.setBounds(0, 0, waitingDrawable.getMinimumWidth(), waitingDrawable.getMinimumHeight());
            statusView.setCompoundDrawables(waitingDrawable, null, null, null);
            // A reload starts from enabled buttons; a request that is done or pending disables them
            // again below.
            leftButton.setEnabled(true);
            rightButton.setEnabled(true);
            switch (orderInfo.status) {
                case 1://待付款
                    statusView.setText("待付款");

                    leftButton.setText("取消订单");
                    leftButton.setTextColor(0xFF666666);
                    leftButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    leftButton.setTag(ACTION_CANCEL);
                    leftButton.setVisibility(View.VISIBLE);
                    middleButton.setVisibility(View.GONE);
                    rightButton.setText("去支付");
                    rightButton.setTextColor(0xFFFFFFFF);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_ff2d54);
                    rightButton.setTag(ACTION_PAY);
                    rightButton.setVisibility(View.VISIBLE);
                    break;
                case 2://已付款
                    statusView.setText("已付款");
                    leftButton.setVisibility(View.GONE);
                    middleButton.setVisibility(View.GONE);
                    rightButton.setText("取消订单");
                    rightButton.setTextColor(0xFF666666);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    rightButton.setTag(ACTION_CANCEL);
                    rightButton.setVisibility(View.VISIBLE);
                    break;
                case 3://已发货
                    statusView.setText("已发货");
                    showSaleStatus(orderInfo.sale_status);
                    middleButton.setText("查看物流");
                    middleButton.setTextColor(0xFF666666);
                    middleButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    middleButton.setTag(ACTION_LOGISTICS);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setText("确认收货");
                    rightButton.setTextColor(0xFF666666);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    rightButton.setTag(ACTION_CONFIRM_RECEIVE);
                    rightButton.setVisibility(View.VISIBLE);
                    break;
                case 4://已完成
                    Drawable completeDrawable = getResources().getDrawable(R.drawable.order_complete);
                    completeDrawable.setBounds(0, 0, completeDrawable.getMinimumWidth(), completeDrawable.getMinimumHeight());
                    statusView.setCompoundDrawables(completeDrawable, null, null, null);
                    statusView.setText("已完成");
                    showSaleStatus(orderInfo.sale_status);
                    middleButton.setText("查看物流");
                    middleButton.setTextColor(0xFF666666);
                    middleButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    middleButton.setTag(ACTION_LOGISTICS);
                    middleButton.setVisibility(View.VISIBLE);
                    rightButton.setText("删除订单");
                    rightButton.setTextColor(0xFF666666);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    rightButton.setTag(ACTION_DELETE);
                    rightButton.setVisibility(View.VISIBLE);
                    break;
                // Statuses 5 and 6 share the cancelled display.
                case 5:
                case 6://已取消
                    Drawable cancelDrawable = getResources().getDrawable(R.drawable.order_cancel);
                    cancelDrawable.setBounds(0, 0, cancelDrawable.getMinimumWidth(), cancelDrawable.getMinimumHeight());
                    statusView.setCompoundDrawables(cancelDrawable, null, null, null);
                    statusView.setText("已取消");
                    leftButton.setVisibility(View.GONE);
                    middleButton.setVisibility(View.GONE);
                    rightButton.setText("删除订单");
                    rightButton.setTextColor(0xFF666666);
                    rightButton.setBackgroundResource(R.drawable.border_corner_18_cccccc_border_1);
                    rightButton.setTag(ACTION_DELETE);
                    rightButton.setVisibility(View.VISIBLE);
                    break;
                // An unknown status hides all three buttons, keeps the waiting icon and leaves the
                // status text as it was.
                default:
                    leftButton.setVisibility(View.GONE);
                    middleButton.setVisibility(View.GONE);
                    rightButton.setVisibility(View.GONE);
                    break;
            }
        }else {//售后订单
            switch (orderInfo.sale_status){

            }
        }


    }

    /**
     * 显示订单信息
     */
    private void showOrderInfo(EventParams params) {
        // The order arrives as params.obj. A null object ends the update and also sets orderInfo
        // to null, so goods-area taps are then ignored.
        orderInfo = (OrderInfo) params.obj;
        if (orderInfo == null) return;
        showOrderStatus(orderInfo);
        showGoods(orderInfo);
        showAddress(orderInfo);
        orderIdView.setText("" + orderInfo.id);
        // create_time is multiplied by 1000L before formatting. The L keeps the product in long
        // arithmetic, e.g. 1500000000 × 1000 is beyond the int range.
        timeView.setText(DateFormat.format(orderInfo.create_time * 1000L, "yyyy.MM.dd HH:mm:ss"));
        pricesView.setText(AmountFormatter.format(orderInfo.total_amount));
        contributionView.setText(AmountFormatter.format(orderInfo.rebat_amount));
        // An empty note is replaced by a placeholder text before it is measured.
        String remark = CommonUtils.isEmpty(orderInfo.note) ? "无" : orderInfo.note;
        // The remark and the buyer tip label are both measured at 14dp. If the remark's right edge
        // would go past the space left after a 90dp margin and the tip's width, the remark is
        // left-aligned; otherwise it is right-aligned. E.g. on a 1080px screen where 90dp is 270px
        // and the tip is 150px, the limit is 660, so a 700px remark goes left and a 300px one goes
        // right.
        Paint p = new Paint();
        p.setTextSize(DensityUtils.dp2px(this, 14.0F));
        Rect realBounds = new Rect();
        p.getTextBounds(remark, 0, remark.length(), realBounds);
        int screenWidth = DensityUtils.getScreenWidth(this);
        //获取买家留言提示文字的实际宽度
        String buyerMsg = ((TextView) findViewById(R.id.tv_buyer_tip)).getText().toString();
        Rect msgRect = new Rect();
        p.getTextBounds(buyerMsg, 0, buyerMsg.length(), msgRect);
        if (realBounds.left + realBounds.width() > screenWidth - DensityUtils.dp2px(this, 90) - msgRect.width()) {
            remarkView.setGravity(Gravity.LEFT);
        } else {
            remarkView.setGravity(Gravity.RIGHT);
        }
        remarkView.setText(remark);
        // Stored last, so the pay action uses the amount from this reply.
        totalAmount = orderInfo.total_amount;
    }
}
