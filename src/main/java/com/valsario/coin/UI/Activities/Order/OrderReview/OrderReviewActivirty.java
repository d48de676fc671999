/*
 * Builds the order confirmation screen from either a list of existing orders or a single goods
 * model and quantity passed in the intent, and totals the price and contribution locally. At start
 * it sends three requests: one for the first saved address, one for the account balance and one
 * for cached setting flags. onEvent matches the replies by request id and uses them to fill in the
 * address, the balance, the amount to pay (total price divided by the balance's rate) and whether
 * topping up is allowed. Pressing pay checks the address and balance and may show a reminder
 * dialog counted by a "hint_count" setting before submitting. A successful submit opens
 * OrderPayActivity with the returned ids and amount and closes this screen a second later.
 */
package com.valsario.coin.UI.Activities.Order.OrderReview;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Address.AddressInfo;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Data.Asset.setting.SettingFlags;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.Views.Dialog.ConfirmDialog;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.config.ConfigManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 【订单确认页】
 */
public class OrderReviewActivirty extends BaseCustomToolBarActivity implements View.OnTouchListener, EventListener
{

    private TextView receiverView;
    private TextView phoneView;
    private TextView addressView;
    private RecyclerView recyclerView;
    private OrderReviewAdapter adapter;

    private TextView totalPriceView;
    private TextView contributionView;
    private EditText remarksInput;
    private TextView shipTotalView;
    private TextView unitView;
    private TextView balanceView;

    /**
     * Accumulated by computeTotals over every matching model; a second call would add on top of
     * the existing values.
     */
    private double totalPrice = 0;
    private double contribution = 0;

    /**
     * Set when the screen is opened for existing orders; when null the screen works from goods,
     * modelId and count instead.
     */
    private ArrayList<OrderInfo> selectedOrders;

    private GoodsInfo goods;
    private long modelId;
    private int count;

    /**
     * Amount in the balance's unit, totalPrice divided by rate; it stays 0 until a balance reply
     * arrives, and until then balance is also 0, so the pay click refuses.
     */
    private double payAmount = 0;
    private double rate = 1.0;
    private double balance = 0;
    /**
     * Turned on only by a type 1 flag whose rechargeEnabled is true in the cache reply.
     */
    private boolean payTypeEnabled = false;

    /**
     * Each id is -1 until its request is sent and then holds the latest id, so onEvent ignores
     * replies to other requests.
     */
    private int addressRequestId = -1;
    private int submitRequestId = -1;
    private int balanceRequestId = -1;
    private int cacheRequestId = -1;

    protected EngineManager engineManager;
    protected EventManager eventManager;

    private AddressInfo selectedAddress;
    private ConfigManager configManager;

    private ConfirmDialog confirmDialog;

    @Override
    protected void initData()
    {
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        configManager = (ConfigManager)ValsarioApplication.getManager("CFG_MGR");

        // Nine event types are registered; release removes the same nine.
        eventManager.register(3040, OrderReviewActivirty.this);
        eventManager.register(3030, OrderReviewActivirty.this);
        eventManager.register(3032, OrderReviewActivirty.this);
        eventManager.register(3120, OrderReviewActivirty.this);
        eventManager.register(3121, OrderReviewActivirty.this);
        eventManager.register(3080, OrderReviewActivirty.this);
        eventManager.register(3081, OrderReviewActivirty.this);
        eventManager.register(3270, OrderReviewActivirty.this);
        eventManager.register(3271, OrderReviewActivirty.this);

        // Which extras are present decides the mode: "sel_order" for existing orders, otherwise
        // "goods", "model_id" and "count", the last two defaulting to 0.
        selectedOrders = getIntent().getParcelableArrayListExtra("sel_order");
        goods = getIntent().getParcelableExtra("goods");
        modelId = getIntent().getLongExtra("model_id", 0);
        count = getIntent().getIntExtra("count", 0);
    }

    @Override
    protected void initView()
    {
        super.initView();

        receiverView = (TextView)findViewById(R.id.tv_ship_address_name);
        phoneView = (TextView)findViewById(R.id.tv_ship_address_phone);
        addressView = (TextView)findViewById(R.id.tv_ship_address_details);

        recyclerView = (RecyclerView)findViewById(R.id.rv_order_list);
        adapter = new OrderReviewAdapter(OrderReviewActivirty.this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Auto-measure with nested scrolling off makes the list take the height of all its rows
        // and leave scrolling to its parent.
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.setFocusable(false);
        recyclerView.setNestedScrollingEnabled(false);

        totalPriceView = (TextView)findViewById(R.id.tv_total_price);
        contributionView = (TextView)findViewById(R.id.tv_contribution_value);

        remarksInput = (EditText)findViewById(R.id.et_remarks);
        // The touch listener lets the remarks box scroll its own text when it overflows; see
        // onTouch.
        remarksInput.setOnTouchListener(this);

        shipTotalView = (TextView)findViewById(R.id.tv_ship_total);
        unitView = (TextView)findViewById(R.id.tv_unit);
        ToastUtil.setNumberTypeface(this, shipTotalView);
        ToastUtil.setNumberTypeface(this, unitView);

        balanceView = (TextView)findViewById(R.id.tv_surplus_kt);

        List<OrderInfo> infos = null;
        if (selectedOrders != null) {
            adapter.setData(selectedOrders);
            infos = selectedOrders;
        } else {
            infos = new ArrayList<>();
            OrderInfo order = new OrderInfo();
            order.product = goods;
            order.quantity = count;
            order.product_model_id = modelId;
            infos.add(order);
            adapter.setData(infos);
        }
        // Totals are computed once here; payAmount is derived later, when the balance and its rate
        // arrive.
        computeTotals(infos);
        adapter.notifyDataSetChanged();

        // The reminder dialog is built up front; initListener attaches its buttons and the pay
        // click decides whether to show it.
        confirmDialog = new ConfirmDialog(this);
        confirmDialog.setTitleText("确认提醒");
        String msg = "商品一旦购买成功，取消订单或发生退货，利润贡献值依然会折算为YBT奖励发放，退货价格会按照商品售价扣除贡献值后退还到用户钱包账户！";
        confirmDialog.setMessageText(msg);
        confirmDialog.setPositiveText("我知道了");
        confirmDialog.setNegativeText("不再提示");

        // onEvent handles the replies to these three requests by request id.
        requestAddressList();
        requestPayInfo();
        requestCacheStart();
    }

    @Override
    protected void release()
    {
        eventManager.unregister(3040, OrderReviewActivirty.this);
        eventManager.unregister(3030, OrderReviewActivirty.this);
        eventManager.unregister(3032, OrderReviewActivirty.this);
        eventManager.unregister(3120, OrderReviewActivirty.this);
        eventManager.unregister(3121, OrderReviewActivirty.this);
        eventManager.unregister(3080, this);
        eventManager.unregister(3081, this);
        eventManager.unregister(3270, this);
        eventManager.unregister(3271, this);
    }

    @Override
    protected View createContentView()
    {
        return LayoutInflater.from(this).inflate(R.layout.activity_order_review, null);
    }

    @Override
    protected void initListener()
    {
        super.initListener();

        findViewById(R.id.ll_area_no_address).setOnClickListener(clickListener);
        findViewById(R.id.ll_area_has_address).setOnClickListener(clickListener);
        findViewById(R.id.ll_pay_type_area).setOnClickListener(clickListener);
        findViewById(R.id.tv_pay).setOnClickListener(clickListener);

        confirmDialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onPositiveClick()
            {
                // Acknowledging adds one to the stored count; after the third acknowledgement the
                // count reaches 3 and the pay click skips the dialog.
                int hint = configManager.getInt("hint_count", 0);
                configManager.putInt("hint_count", ++hint);
                submitOrder();
            }

            @Override
            public void onNegativeClick()
            {
                // The negative button sets the count straight to the cut-off 3, so the dialog is
                // not shown again while that value is stored; the order is still submitted.
                configManager.putInt("hint_count", 3);
                submitOrder();
            }
        });
    }

    @Override
    protected void onBackClick()
    {
        finish();
    }

    @Override
    protected void onRightClick()
    {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            Intent intent;

            switch(view.getId()) {
                // Both address areas open their screen with request code 10; the picked address
                // comes back in onActivityResult.
                case R.id.ll_area_has_address:
                    intent = new Intent("com.valsario.coin.UI.Activities.Address.AddressListActivity");
                    intent.putExtra("click_return", true);
                    Router.getInstance().openForResult(OrderReviewActivirty.this, intent, 10, "");
                    break;

                case R.id.ll_area_no_address:
                    intent = new Intent("com.valsario.coin.UI.Activities.Address.AddAddressActivity");
                    Router.getInstance().openForResult(OrderReviewActivirty.this, intent, 10, "");
                    break;

                case R.id.ll_pay_type_area:
                    // Topping up stays blocked until the KT (type 1) setting flag from the cache
                    // request turns it on.
                    if(!payTypeEnabled) {
                        ToastUtil.showToast(OrderReviewActivirty.this, R.string.yf_common_available);
                        return;
                    }

                    Intent fillIntent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptFillActivity");
                    fillIntent.putExtra("fill_type", 1);
                    Router.getInstance().open(OrderReviewActivirty.this, fillIntent, "");
                    break;

                case R.id.tv_pay:
                    // selectedAddress is set only by showAddress, from either the address reply or
                    // the picker result.
                    if (selectedAddress == null) {
                        ToastUtil.showToast(OrderReviewActivirty.this, "还没有选择一个有效的收货地址");
                        return;
                    }

                    // Payment proceeds only when the balance is strictly greater than payAmount;
                    // with payAmount 50, a balance of 50 is refused and 50.01 passes.
                    if (balance == 0 || balance <= payAmount) {
                        ToastUtil.showToast(OrderReviewActivirty.this, "可用支付余额不足");
                        return;
                    }

                    // The reminder is skipped once it was acknowledged three times or turned off
                    int hint = configManager.getInt("hint_count", 0);
                    if(hint >= 3) {
                        submitOrder();
                        return;
                    }

                    // Below three, the dialog's buttons update the count and call submitOrder
                    // themselves.
                    confirmDialog.showDialog();
                    break;
            }
        }
    };

    private void showAddress(AddressInfo info)
    {
        if (info == null) {
            return;
        }

        // Storing the address here is what lets the pay click pass its address check.
        selectedAddress = info;
        findViewById(R.id.ll_area_no_address).setVisibility(View.GONE);
        findViewById(R.id.ll_area_has_address).setVisibility(View.VISIBLE);
        receiverView.setText(info.receiver);
        phoneView.setText(info.tel);
        String address = info.province + info.city + info.area + info.address_details;
        addressView.setText(address);
    }

    private void handleAddressResult(EventParams event)
    {
        // A null or empty list means no saved address, so the add-address area is shown and paying
        // stays blocked.
        List<AddressInfo> infos = (List<AddressInfo>) event.obj;
        if (infos == null || infos.isEmpty()) {
            selectedAddress = null;
            findViewById(R.id.ll_area_no_address).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_area_has_address).setVisibility(View.GONE);
            return;
        }

        // Only the first entry is used, matching the single row the request asks for.
        AddressInfo address = infos.get(0);
        if (address != null) {
            showAddress(address);
        }
    }

    private void computeTotals(List<OrderInfo> infos)
    {
        if (infos == null) {
            return;
        }

        // Orders without a product are skipped; within a product only the model whose id equals
        // product_model_id counts, so sale_price 100, quantity 2 and rebat 0.1 add 200 to
        // totalPrice and 20 to contribution.
        for (OrderInfo order : infos) {

            if (order.product == null) {
                continue;
            }

            for (GoodsModelInfo model: order.product.models) {

                if (model == null) {
                    continue;
                }

                if (order.product_model_id == model.id) {
                    contribution += model.rebat * model.sale_price * order.quantity;
                    totalPrice += model.sale_price * order.quantity;
                }
            }
        }

        totalPriceView.setText(AmountFormatter.format(totalPrice));
        contributionView.setText(AmountFormatter.format(contribution));
    }

    protected void requestAddressList()
    {
        try {
            addressRequestId = engineManager.nextRequestId();
            // Asks for page 1 with one entry, which handleAddressResult shows.
            JSONObject[] req = RequestBuilder.build(addressRequestId, 430);
            req[1].put("page", 1);
            req[1].put("page_SIZE", 1);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 100 is handled; the address comes from the "address_data" extra, and a
        // null address leaves the current one in place.
        if (resultCode == 100) {
            AddressInfo address = data.getParcelableExtra("address_data");
            showAddress(address);
        }
    }

    private boolean canScrollText(EditText e)
    {
        int y = e.getScrollY();
        // maxHeight is how far the text can scroll: the full text height minus the visible content
        // height. Text 300 tall in a 120 box with padding 10 top and bottom gives 300 - 100 = 200.
        int maxHeight = e.getLayout().getHeight() - (e.getHeight() - e.getCompoundPaddingTop() - e.getCompoundPaddingBottom());
        if (maxHeight == 0) {
            return false;
        }
        // With a positive maxHeight this is true at every scroll position from 0 to maxHeight;
        // when the text fits, maxHeight is negative and an unscrolled box returns false.
        return y > 0 || y < maxHeight - 1;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent)
    {

        int viewId = view.getId();
        switch (viewId) {
            case R.id.et_remarks:
                if (canScrollText(remarksInput)) {
                    // While the remarks box can scroll, its parent is told not to take the
                    // gesture, and that request is released on ACTION_UP.
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    int action = motionEvent.getAction();
                    if(action == MotionEvent.ACTION_UP) {
                        view.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
        }
        // Returning false leaves the event to the EditText, so its own focus, cursor and scrolling
        // still work.
        return false;
    }

    @Override
    public void onEvent(int eventType, EventParams param)
    {
        switch (eventType) {
            case 3040:
                // Only the address reply to this screen's own request id is used.
                if (param.busiId == addressRequestId) {
                    handleAddressResult(param);
                }
                break;

            case 3120:
                if (param.busiId == submitRequestId) {
                    // The payload is the array of order ids, passed to OrderPayActivity as
                    // "order_list" with payAmount as "order_amount".
                    long[] ids = (long[])param.obj;
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity");
                    intent.putExtra("order_list", ids);
                    intent.putExtra("order_amount", payAmount);
                    Router.getInstance().open(OrderReviewActivirty.this, intent, "");

                    // This screen closes one second after the pay screen opens, so going back from
                    // the pay screen does not return here.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run()
                        {
                            finish();
                        }

                    }, 1000);
                }
                break;


            case 3121:
                if (param.busiId == submitRequestId) {
                    // Code 583 closes the screen after its message, so the purchase must be
                    // started again; other codes only show their error.
                    if (param.arg1 == 583) {
                        ToastUtil.showToast(this, "商品发生变化，请重新添加购买");
                        finish();
                    } else {
                        ToastUtil.showError(this, param.arg1);
                    }
                }
                break;

            case 3080:
                if (param.busiId == balanceRequestId) {
                    showBalance(param);
                }
                break;

            case 3081:
                if (param.busiId == balanceRequestId) {
                    resetBalance(param);
                }
                break;

            case 3270:
                // Both the success and the failure reply of the cache request go through
                // updatePayTypeEnabled, which returns early on a null payload.
                if (param.busiId == cacheRequestId) {
                    updatePayTypeEnabled(param);
                }
                break;

            case 3271:
                if (param.busiId == cacheRequestId) {
                    updatePayTypeEnabled(param);
                }
                break;

            default:
                break;
        }
    }

    private void showBalance(EventParams param)
    {
        AssetInfo info = (AssetInfo) param.obj;
        if (info == null) {
            return;
        }

        // The rate and balance are kept for the pay check, and updatePayAmount recomputes
        // payAmount with the new rate.
        rate = info.ktRmbRate;
        balance = info.normalKt;
        balanceView.setText("可用余额" + AmountFormatter.format(balance));
        updatePayAmount();
    }

    private void resetBalance(EventParams param)
    {
        // Only the balance is cleared; rate and payAmount keep their values, and a zero balance
        // makes the pay click refuse.
        balance = 0;
        balanceView.setText("可用余额" + AmountFormatter.format(balance));
    }

    private void updatePayTypeEnabled(EventParams param)
    {
        ArrayList<SettingFlags> flags = (ArrayList<SettingFlags>)param.obj;
        if (flags == null) {
            return;
        }

        // Only KT (type 1) flags count; if several appear, the last one wins.
        for(SettingFlags flag : flags) {
            if(flag == null) {
                continue;
            }

            if(flag.assetType == 1) {
                payTypeEnabled = flag.rechargeEnabled;
            }
        }
    }

    private void updatePayAmount()
    {
        // A zero or negative rate leaves payAmount and its label unchanged, which also avoids
        // dividing by zero.
        if (rate <= 0) {
            return;
        }

        // For example, totalPrice 200 and rate 4 give payAmount 50.
        payAmount = totalPrice / rate;
        shipTotalView.setText(AmountFormatter.format(payAmount));
    }

    private void submitOrder()
    {
        // order_ids lists the ids of selectedOrders and order_goods holds one entry for goods;
        // whichever source is null leaves its array empty.
        JSONArray orders = new JSONArray();
        if (selectedOrders != null) {
            for (OrderInfo order : selectedOrders) {
                orders.put(order.id);
            }
        }

        JSONArray orderGoods = new JSONArray();

        if (goods != null) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("product_id", goods.id);
                obj.put("product_model_id", modelId);
                obj.put("quantity", count);
                orderGoods.put(obj);
            } catch (JSONException e) {
            }
        }

        try {

            submitRequestId = engineManager.nextRequestId();
            // Parameters go into req[1] before req[0] is serialized and sent; the reply comes back
            // as 3120 or 3121 carrying this id.
            JSONObject[] req = RequestBuilder.build(submitRequestId, 491);
            req[1].put("order_ids", orders);
            req[1].put("order_goods", orderGoods);
            // selectedAddress is non-null here because the pay click checks it before any path
            // reaches submitOrder.
            req[1].put("address_id", selectedAddress.id);
            req[1].put("pay_type", 1);
            req[1].put("amount", payAmount);
            req[1].put("note", remarksInput.getText().toString());
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {

        }
    }

    private void requestPayInfo()
    {
        try {
            // The reply arrives as 3080 or 3081 and updates the balance, the rate and payAmount.
            balanceRequestId = engineManager.nextRequestId();
            JSONObject[] req = RequestBuilder.build(balanceRequestId, 465);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {

        }

    }

    private void requestCacheStart()
    {
        try {
            // The reply, 3270 or 3271, carries the setting flags that decide payTypeEnabled.
            cacheRequestId = engineManager.nextRequestId();
            JSONObject[] reqs = RequestBuilder.build(cacheRequestId, 610);
            reqs[1].put("start_cache", true);
            engineManager.sendRequest(reqs[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
