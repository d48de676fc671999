/*
 * Registers its events in initData and releases them, together with two of its dialogs' events, in
 * unregisterEvents. Creating the view requests page 1. Pull-to-refresh, retry and the change
 * events restart from page 1, while the list's load-more and the footer ask for the next page.
 * Replies are matched to the request that sent them through requestId and the three busiId fields.
 * Row clicks go through onOrderAction, which opens another screen, sends a request at once or arms
 * confirmDialog; its onConfirm sends the request chosen by type.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.FooterView;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.widget.LoadMoreListView;
import com.yunfan.base.widget.list.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表: the user's orders of one list type (0 all, 1 unpaid, 2 paid, 3 shipped, 4 completed,
 * 5 after-sale), paged through request 380 (events 2990 / 2991). A row opens the order's details;
 * its buttons do what the details' buttons do. Any order change (pay, cancel, delete, receipt,
 * after-sale) reloads the list.
 */
public class OrderListFragment extends BaseFragment implements EventListener {

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LoadMoreListView listView;
    protected OrderListAdapter adapter;
    /**
     * The adapter's data list; it is only filled in place with clear and addAll, so
     * adapter.notifyDataSetChanged sees every change.
     */
    protected List<OrderInfo> orders;
    protected EmptyViewHelper emptyViewHelper;
    protected FooterView loadMoreFooter;

    private OrderConfirmDialog confirmDialog;
    private LogisticsDialog logisticsDialog;
    private AfterSaleContactDialog contactDialog;

    /**
     * Number of the last requested page, starting at 1; it is lowered again when a load-more
     * request fails.
     */
    protected int page = 1;
    /** loading: a page request is on its way; no other page is asked for meanwhile. */
    protected boolean isLastPage = false, isLoadingMore = false, loading = false;

    protected EventManager eventManager;
    protected EngineManager engineManager;
    /**
     * busiId of the newest list request. Replies with any other id, such as replies to a request
     * replaced by a refresh, are dropped.
     */
    protected int requestId = -1;
    /**
     * busiIds of the last cancel, delete and receipt requests; they only decide whether a success
     * or error toast is shown.
     */
    private int cancelBusiId = -1, deleteBusiId = -1, receiveBusiId = -1;
    /**
     * Ranges from 0 to 5; type 5 also switches the adapter mode and the empty text.
     */
    private int listType = 0;

    /** Call before the fragment is attached. */
    public void setListType(int listType) {
        this.listType = listType;
    }

    @Override
    protected void initData() {
        orders = new ArrayList<>();
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        // 2990/2991 answer list requests, 3130/3131 cancel, 3140/3141 delete and 3260/3261
        // receipt; 3050 and 3230 only trigger a reload. This list must match unregisterEvents.
        eventManager.register(2990, this);
        eventManager.register(2991, this);
        eventManager.register(3050, this);
        eventManager.register(3130, this);
        eventManager.register(3131, this);
        eventManager.register(3140, this);
        eventManager.register(3141, this);
        eventManager.register(3230, this);
        eventManager.register(3260, this);
        eventManager.register(3261, this);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        View rootView = inflater.inflate(R.layout.fragment_order_list, null);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        listView = (LoadMoreListView) rootView.findViewById(R.id.list_view);

        adapter = new OrderListAdapter(getContext());
        // List type 5 uses adapter mode 1 and its own empty text; every other type shares mode 0.
        adapter.setMode(listType == 5 ? 1 : 0);
        adapter.setData(orders);
        loadMoreFooter = new FooterView(getContext(), listView);
        loadMoreFooter.setEndText(getResources().getString(R.string.yf_common_list_end));
        listView.setAdapter(adapter);

        emptyViewHelper = new EmptyViewHelper(getContext(), (FrameLayout) rootView.findViewById(R.id.empty_container), swipeRefreshLayout);
        emptyViewHelper.setEmptyInfo(0, listType == 5 ? "暂无售后订单" : "暂无订单", null);
        // The loading state stays until the first reply sets the empty, error or content state.
        emptyViewHelper.setState(EmptyViewHelper.STATE_LOADING);

        confirmDialog = new OrderConfirmDialog(getActivity());
        logisticsDialog = new LogisticsDialog(getActivity());
        contactDialog = new AfterSaleContactDialog(getActivity());
        contactDialog.setOkText("确定");

        // The first page is requested while the view is created, so listType must already be set
        // by then.
        refreshData();
        return rootView;
    }

    @Override
    protected void bindListeners() {
        // Both the list's own load-more trigger and the footer go through loadNextPage, whose
        // loading flag keeps them from asking twice.
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });
        listView.setOnTopCanLoadListener(new LoadMoreListView.OnTopCanLoadListener() {
            @Override
            public void onTopCanLoad(boolean canLoading) {
                swipeRefreshLayout.setEnabled(canLoading);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }
        });
        emptyViewHelper.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                // The loading state is shown again before the new request, so the error view does
                // not linger.
                emptyViewHelper.setState(EmptyViewHelper.STATE_LOADING);
                refreshData();
            }
        });
        loadMoreFooter.setOnLoadListener(new FooterView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadNextPage();
            }
        });
        loadMoreFooter.setOnRetryListener(new FooterView.OnRetryListener() {
            @Override
            public void onRetry() {
                loadNextPage();
            }
        });
        confirmDialog.setConfirmListener(new OrderConfirmDialog.OnConfirmListener() {
            @Override
            public void onConfirm(OrderInfo order, int type) {
                // type is the code given to setOrderContext in onOrderAction: 1 cancel (request
                // 492), 2 delete (493), 4 confirm receipt (600). Any other type does nothing.
                if (order == null) return;
                switch (type) {
                    case 1:
                        // The busiId is kept so that the matching 3130 or 3131 event shows this
                        // screen's toast.
                        cancelBusiId = sendOrderRequest(492, order.id);
                        break;
                    case 2:
                        deleteOrder(order.id);
                        break;
                    case 4:
                        receiveBusiId = sendOrderRequest(600, order.id);
                        break;
                }
            }
        });
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<OrderInfo>() {
            @Override
            public void onItemClick(View v, OrderInfo order, BaseListAdapter.ViewHolder holder) {
                if (order == null) {
                    return;
                }
                // The clicked child's view id picks the action, so one listener serves the whole
                // row and all its buttons.
                onOrderAction(v.getId(), order);
            }
        });
    }

    /**
     * Actions that open a screen or a dialog of their own return at once. The three that need
     * confirmation break out of the switch to the shared showDialog call at the end.
     */
    private void onOrderAction(int viewId, OrderInfo order) {
        switch (viewId) {
            case R.id.ll_order_item_area:
                Intent detailIntent = new Intent("com.valsario.coin.UI.Activities.Order.OrderDetails.OrderDetailsActivity");
                detailIntent.putExtra("order_id", order.id);
                Router.getInstance().open(getContext(), detailIntent, "");
                return;
            case R.id.tv_order_pay:
                Intent payIntent = new Intent("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity");
                // The pay screen takes an array of order ids, so a single order is sent as a
                // one-element array together with its total.
                payIntent.putExtra("order_list", new long[]{order.id});
                payIntent.putExtra("order_amount", order.total_amount);
                Router.getInstance().open(getContext(), payIntent, "");
                return;
            case R.id.tv_order_cancle:
                // as on the details screen: an unpaid order is cancelled at once
                if (order.status == 1) {
                    cancelBusiId = sendOrderRequest(492, order.id);
                    return;
                }
                // Any other status asks first: the order and type 1 are stored in the dialog and
                // come back through onConfirm.
                confirmDialog.setCancelText("不取消");
                confirmDialog.setOkText("确认取消");
                confirmDialog.setTitleText("取消订单");
                confirmDialog.setContentText("该订单已付款成功，取消订单，将会扣除贡献值后退还剩余款项。确认取消？");
                confirmDialog.setOrderContext(order, 1);
                break;
            case R.id.tv_order_del:
                confirmDialog.setCancelText("取消");
                confirmDialog.setOkText("确认");
                confirmDialog.setTitleText("删除订单");
                confirmDialog.setContentText("删除后订单记录不可恢复，确认删除？");
                confirmDialog.setOrderContext(order, 2);
                break;
            case R.id.tv_order_confirm:
                confirmDialog.setCancelText("取消");
                confirmDialog.setOkText("确认");
                confirmDialog.setTitleText("确认收货");
                confirmDialog.setContentText("确定后，冻结款项将会划扣给商家，该订单完成！");
                confirmDialog.setOrderContext(order, 4);
                break;
            case R.id.tv_order_look_logistics:
                logisticsDialog.setOrder(order);
                logisticsDialog.showDialog();
                return;
            case R.id.tv_order_after_sale_contact_busi:
                contactDialog.setOrder(order);
                contactDialog.showDialog();
                return;
            default:
                return;
        }
        confirmDialog.showDialog();
    }

    /**
     * Resets paging and asks for page 1. It does not check loading, so a refresh during a
     * load-more sends a new request, and the older reply no longer matches requestId.
     */
    protected void refreshData() {
        isLoadingMore = false;
        isLastPage = false;
        page = 1;
        requestOrders();
    }

    protected void loadNextPage() {
        // Only one list request runs at a time; either list reply clears the flag.
        if (loading) {
            return;
        }
        // There is nothing to page after an empty list or after the last page, but the list's
        // load-more state is still completed.
        if (orders.size() == 0 || isLastPage) {
            listView.onLoadMoreComplete();
            return;
        }
        isLoadingMore = true;
        // Example: after page 2 has loaded, page becomes 3. If that request fails, handleFailEvent
        // brings page back to 2, so the next try asks for 3 again.
        page++;
        requestOrders();
    }

    protected void requestOrders() {
        // The footer spinner shows only for a load-more; a refresh hides the footer and relies on
        // the refresh or empty view instead.
        loadMoreFooter.setState(isLoadingMore ? FooterView.STATE_LOADING : FooterView.STATE_HIDDEN);
        // Set before sending and cleared only by the 2990 or 2991 reply to this requestId.
        loading = true;
        try {
            requestId = engineManager.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(requestId, 380);
            jsons[1].put("page", page);
            jsons[1].put("list_type", listType);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Sends an order request (492 cancel, 600 confirm receipt) and returns its busiId. */
    private int sendOrderRequest(int busiType, long orderId) {
        // The id is taken before the JSON is built, so the caller can store it at once.
        int busiId = engineManager.nextRequestId();
        try {
            JSONObject[] jsons = RequestBuilder.build(busiId, busiType);
            jsons[1].put("order_id", orderId);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return busiId;
    }

    private void deleteOrder(long orderId) {
        try {
            deleteBusiId = engineManager.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(deleteBusiId, 493);
            // Request 493 takes an array of order ids; here the array always holds the one order.
            JSONArray orderList = new JSONArray();
            orderList.put(orderId);
            jsons[1].put("order_ids", orderList);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventId, EventParams args) {
        switch (eventId) {
            case 2990:
                if (args.busiId == requestId) handleOrdersEvent(args);
                break;
            case 2991:
                if (args.busiId == requestId) handleFailEvent(args);
                break;
            case 3130:
                if (args.busiId == cancelBusiId) ToastUtil.showToast(getContext(), "订单取消成功");
                // Success events reload the list whatever their busiId, so changes made elsewhere
                // show up too; only this screen's own request gets the toast.
                refreshData();
                break;
            case 3140:
                if (args.busiId == deleteBusiId) ToastUtil.showToast(getContext(), "订单删除成功");
                refreshData();
                break;
            case 3260:
                if (args.busiId == receiveBusiId) ToastUtil.showToast(getContext(), "确认收货成功");
                refreshData();
                break;
            case 3050:
            case 3230:
                refreshData();
                break;
            case 3131:
                // Failures leave the list unchanged, so only this screen's own request reports the
                // error code from arg1.
                if (args.busiId == cancelBusiId) ToastUtil.showError(getContext(), args.arg1);
                break;
            case 3141:
                if (args.busiId == deleteBusiId) ToastUtil.showError(getContext(), args.arg1);
                break;
            case 3261:
                if (args.busiId == receiveBusiId) ToastUtil.showError(getContext(), args.arg1);
                break;
        }
    }

    @SuppressWarnings("unchecked")
    protected void handleOrdersEvent(EventParams args) {
        // obj is expected to hold the page's orders as a List<OrderInfo>; a null list is treated
        // as an empty page.
        List<OrderInfo> list = (List<OrderInfo>) args.obj;
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        listView.onLoadMoreComplete();
        // A refresh replaces the rows, while a load-more appends to them.
        if (!isLoadingMore) {
            orders.clear();
        }
        if (list != null) {
            orders.addAll(list);
        }
        // An arg2 of 1 marks the last page; any other value lets loadNextPage ask for more.
        isLastPage = args.arg2 == 1;
        adapter.notifyDataSetChanged();
        // Zero rows show the empty view. With rows, the footer shows its end label after the last
        // page and stays idle before it.
        if (orders.size() == 0) {
            emptyViewHelper.setState(EmptyViewHelper.STATE_EMPTY);
        } else {
            emptyViewHelper.setState(3);
            loadMoreFooter.setState(isLastPage ? FooterView.STATE_END : FooterView.STATE_IDLE);
        }
    }

    protected void handleFailEvent(EventParams args) {
        loading = false;
        swipeRefreshLayout.setRefreshing(false);
        listView.onLoadMoreComplete();
        // Only a failed load-more rolls page back; a failed refresh was already on page 1.
        if (isLoadingMore) {
            page--;
        }
        // With no rows the whole screen shows the error view, whose retry refreshes. With rows
        // only the footer shows an error, whose retry asks for the next page again.
        if (orders.size() == 0) {
            emptyViewHelper.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            loadMoreFooter.setState(FooterView.STATE_ERROR);
        }
        ToastUtil.showError(getContext(), args.arg1);
    }

    @Override
    protected void unregisterEvents() {
        // The logistics and contact dialogs created in createView release their events here too.
        logisticsDialog.unregisterEvents();
        contactDialog.unregisterEvents();
        // These calls must mirror the ids registered in initData, or a listener would stay
        // registered after the fragment is gone.
        eventManager.unregister(2990, this);
        eventManager.unregister(2991, this);
        eventManager.unregister(3050, this);
        eventManager.unregister(3130, this);
        eventManager.unregister(3131, this);
        eventManager.unregister(3140, this);
        eventManager.unregister(3141, this);
        eventManager.unregister(3230, this);
        eventManager.unregister(3260, this);
        eventManager.unregister(3261, this);
    }
}
