/*
 * Shows the user's cart orders as a paged list with pull-to-refresh, load-more, per-item
 * selection, quantity buttons, a pay summary and an edit mode for deleting selected orders. Every
 * server call is sent through engineManager.sendRequest under a fresh request id, and each result
 * arrives later through onEvent. There it is matched against requestId for list pages, against
 * pendingEdits for quantity changes and against deleteRequestId for delete failures; results for
 * other ids are ignored. initData must run before createView, which uses orderList and sends the
 * first request, and bindListeners needs the views createView finds. A host learns of edit-mode
 * and emptiness changes through EditStateListener.
 */
package com.valsario.coin.UI.Activities.Main.ShopCard;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.Views.Fragment.FragmentCallback;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.FooterView;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.AnimatUtil;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.LoadMoreListView;
import com.yunfan.base.widget.list.BaseListAdapter.ViewHolder;
import com.yunfan.base.widget.list.BaseListAdapter.OnItemClickListener;
import com.yunfan.base.widget.statusbar.StatusBarUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopCardFragment extends BaseFragment implements EventListener,FragmentCallback{
    private TextView tvEditDel;

    private LinearLayout llTopArea;
    private List<OrderInfo> pendingOrders;

    /**
     * onEditModeChanged fires on every setEditMode call, even when the mode is unchanged.
     * onEmptyChanged(true) comes from showEmpty, and onEmptyChanged(false) from each list result
     * that leaves rows to show.
     */
    public interface EditStateListener {
        void onEditModeChanged(boolean edit);
        void onEmptyChanged(boolean empty);
    }

    private EditStateListener editListener;
    protected SwipeRefreshLayout refreshLayout;
    private View rootView;
    private View headView;
    private LoadMoreListView listView;

    protected EmptyViewHelper emptyView;
    protected FooterView listFooter;

    /**
     * The adapter's data, handed over in createView. A first-page result or showEmpty clears it; a
     * later page appends to it. Its size decides between the full error view and the footer error,
     * and when to tick select-all.
     */
    protected List<OrderInfo> orderList;

    private ShopBasketAdapter adapter;

    private TextView topEditView;
    private TextView headEditView;
    private LinearLayout orderOptLayout;
    private LinearLayout editOptLayout;
    private CheckBox selectAllBox;
    private CheckBox editSelectAllBox;

    private TextView payNumView;
    private TextView contributionView;
    private TextView payOkView;

    private EngineManager engineManager;
    private EventManager eventManager;

    /**
     * Changed by setEditMode and also reset by onResumed, which does not touch the views; the next
     * first-page result reapplies it through setEditMode.
     */
    private boolean editMode = false;
    /**
     * Tracks the floating top area's last animated state, so onScroll starts an animation only
     * when the state changes.
     */
    private boolean topAreaShown = false;

    /**
     * Page numbers start at 1.
     */
    protected int pageIndex = 1;
    protected int pageSize = 10;
    protected boolean noMoreData = false;
    /**
     * True while a next-page request is out; the result is then appended instead of replacing the
     * list, and selection is kept.
     */
    protected boolean loadingMore = false;
    protected boolean refreshing = false;
    /**
     * Id of the latest list request, -1 before any. Each requestList call overwrites it, so a
     * slower answer to an older request is dropped in onEvent.
     */
    protected int requestId = -1;

    private int deleteRequestId = -1;
    /**
     * Request id to the order whose count change is in flight. An entry is removed only when the
     * success event carries a new order object.
     */
    private Map<Integer, OrderInfo> pendingEdits = new HashMap<>();

    private boolean showStatBar = true;

    // optType: 1 adds one, 2 removes one
    private void updateCount(int optType, OrderInfo orderInfo) {
        // A null order sends nothing.
        if (orderInfo == null) return;

        // A decrement at quantity 1 or below is refused locally with a toast and sends nothing.
        // For example, quantity 1 with optType 2 stops here, while quantity 3 with optType 2 sends
        // cur_count 3.
        if (2 == optType && orderInfo.quantity <= 1) {
            ToastUtil.showToast(getContext(), "该宝贝不能减少了哦");
            return;
        }

        try {
            int editRequestId = engineManager.nextRequestId();
            // Registered before sending so the success event can find the order. The local
            // quantity is left as is until that event arrives.
            pendingEdits.put(editRequestId, orderInfo);
            JSONObject[] res = RequestBuilder.build(editRequestId, 410);

            // The fields are added to res[1] before res[0] is serialized and sent.
            JSONObject req = res[1];
            req.put("order_id", orderInfo.id);
            req.put("cur_count", orderInfo.quantity);
            req.put("opt_type", optType);

            engineManager.sendRequest(res[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void deleteOrders(List<OrderInfo> sels) {
        // An empty selection still sends a request, with an empty order_ids array. Success arrives
        // as event 3280, which reloads page one.
        if (sels == null) return;

        try {
            pendingOrders = sels;
            // Kept so that a failure event for this delete can be told apart in onEvent.
            deleteRequestId = engineManager.nextRequestId();
            JSONObject[] res = RequestBuilder.build(deleteRequestId, 620);

            JSONObject req = res[1];
            JSONArray jarr = new JSONArray();
            for (OrderInfo info: sels) {
                jarr.put(info.id);
            }
            req.put("order_ids", jarr);

            engineManager.sendRequest(res[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches both edit labels, swaps the bottom bar between the edit bar and the pay bar, and
     * sets the adapter's mode. The host is then notified with the same value, which is how
     * onListLoaded and onResumed keep the toolbar label in step.
     */
    private void setEditMode(boolean edit) {
        if (edit) {
            topEditView.setText("完成");
            headEditView.setText("完成");
            editOptLayout.setVisibility(View.VISIBLE);
            orderOptLayout.setVisibility(View.GONE);
            adapter.setEditMode(true);
            editMode = true;
        } else {
            topEditView.setText("编辑");
            headEditView.setText("编辑");
            editOptLayout.setVisibility(View.GONE);
            orderOptLayout.setVisibility(View.VISIBLE);
            adapter.setEditMode(false);
            editMode = false;
        }

        if (editListener != null) {
            editListener.onEditModeChanged(edit);
        }
    }

    /**
     * Events whose busiId is not in pendingEdits are ignored. Only the quantity is copied from the
     * event's order into the clicked one, and then the totals are recomputed. If the event carries
     * no order, the entry stays pending.
     */
    private void onOrderUpdated(EventParams param) {
        if (pendingEdits.containsKey(param.busiId)) {
            OrderInfo info = pendingEdits.get(param.busiId);
            if (info != null) {
                OrderInfo newInfo = (OrderInfo)param.obj;
                if (newInfo != null) {
                    info.quantity = newInfo.quantity;
                    adapter.notifyDataSetChanged();

                    pendingEdits.remove(param.busiId);

                    updateSummary();
                }
            }
        }
    }

    private void showEventMessage(EventParams param) {
        ToastUtil.showError(getContext(), param.arg1);
    }

    private void onReloadEvent(EventParams p) {
        refreshFirstPage();
    }

    /**
     * Recomputes the bottom bar from the adapter's current selection.
     */
    private void updateSummary() {
        List<OrderInfo> infos = adapter.getSelectedItems();
        if (infos == null) return;

        int payCount = infos.size();
        // When every loaded order is selected, the current mode's select-all box is ticked; this
        // method never unticks it, which the item-click handler does instead.
        if (payCount == orderList.size()) {
            if (editMode) {
                editSelectAllBox.setChecked(true);
            } else {
                selectAllBox.setChecked(true);
            }
        }

        if (editMode) {
            // In edit mode only the count of orders to delete is shown.
            tvEditDel.setText(String.format(getString(R.string.yf_shop_card_sel_edit_order_count), payCount));
        } else {
            payOkView.setText(
                    String.format(getString(R.string.yf_shop_card_sel_order_count), payCount));

            double totalPay = 0.0d;
            double totalContribution = 0.0d;
            // Each selected order adds the figures of the product model whose id equals
            // product_model_id. For example, sale_price 20.0, rebat 0.1 and quantity 3 add 60.0 to
            // totalPay and 6.0 to totalContribution. Orders without a product, or with no matching
            // model, add nothing.
            for (OrderInfo info: infos) {
                if (info.product == null) continue;

                for (GoodsModelInfo modelInfo: info.product.models) {
                    if (modelInfo == null) continue;
                    if (info.product_model_id == modelInfo.id) {
                        totalContribution += modelInfo.rebat * modelInfo.sale_price * info.quantity;
                        totalPay += modelInfo.sale_price * info.quantity;
                    }
                }
            }

            payNumView.setText(AmountFormatter.format(totalPay));
            contributionView.setText(AmountFormatter.format(totalContribution));
        }
    }

    /**
     * Used when the user is logged out and when a list result leaves nothing to show. Both bottom
     * bars and both edit labels are hidden, and the host is told to hide its edit button.
     */
    private void showEmpty() {
        orderList.clear();
        adapter.notifyDataSetChanged();

        orderOptLayout.setVisibility(View.GONE);
        editOptLayout.setVisibility(View.GONE);

        emptyView.setState(EmptyViewHelper.STATE_EMPTY);
        listFooter.setState(FooterView.STATE_HIDDEN);

        topEditView.setVisibility(View.GONE);
        headEditView.setVisibility(View.GONE);

        if (editListener != null) {
            editListener.onEmptyChanged(true);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // Builds every view this fragment uses. The list header holds the edit label, a top area
        // and the empty-state view, so the loading, empty and error states are drawn inside the
        // list.
        rootView = inflateContent(inflater);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fmm_swipe_container);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);

        headView = View.inflate(getContext(), R.layout.list_head_shop_card, null);
        // The header is added before setAdapter, the order older ListView versions require.
        listView.addHeaderView(headView);

        adapter = new ShopBasketAdapter(getContext());
        adapter.setData(orderList);
        listView.setAdapter(adapter);

        FrameLayout fl_parent = (FrameLayout) headView.findViewById(R.id.fl_parent);
        LinearLayout ll_borther = (LinearLayout) headView.findViewById(R.id.ll_borther);
        // Starts in the loading state, which a list result or error later replaces.
        emptyView = new EmptyViewHelper(getContext(), fl_parent, ll_borther);
        emptyView.setState(EmptyViewHelper.STATE_LOADING);
        emptyView.setEmptyInfo(R.drawable.empty_cart, "空空如也", "快去购物吧");
        emptyView.setOffset(100);
        emptyView.setContentHeight(150);

        listFooter = new FooterView(getContext(), listView);
        listFooter.setEndText(getResources().getString(R.string.yf_common_list_end));
        listFooter.setState(FooterView.STATE_HIDDEN);

        topEditView = (TextView) rootView.findViewById(R.id.tv_top_edit);
        headEditView = (TextView) headView.findViewById(R.id.tv_list_head_top_edit);

        orderOptLayout = (LinearLayout) rootView.findViewById(R.id.ll_order_opt);
        editOptLayout = (LinearLayout) rootView.findViewById(R.id.ll_edit_opt);
        selectAllBox = (CheckBox) rootView.findViewById(R.id.cb_sel_all);
        editSelectAllBox = (CheckBox) rootView.findViewById(R.id.cb_edit_sel_all);

        payOkView = (TextView) rootView.findViewById(R.id.tv_pay_ok);

        payNumView = (TextView) rootView.findViewById(R.id.tv_pay_num);
        contributionView = (TextView) rootView.findViewById(R.id.tv_contribution_value);

        tvEditDel = (TextView) rootView.findViewById(R.id.tv_edit_del);

        llTopArea = (LinearLayout) rootView.findViewById(R.id.ll_top_area);

        // With the status bar turned off, the status-bar strip, the floating top area and the
        // header's top area are hidden. onScroll then returns early, so the floating area stays
        // hidden.
        if (!showStatBar) {
            rootView.findViewById(R.id.statbar).setVisibility(View.GONE);
            llTopArea.setVisibility(View.GONE);
            headView.findViewById(R.id.ll_list_head_top_area).setVisibility(View.GONE);

            StatusBarUtils.setLightMode(getActivity(), true);
        }

        // The first page is requested as soon as the view exists; this needs engineManager from
        // initData.
        refreshFirstPage();
        return rootView;
    }

    @Override
    protected void initData() {
        // Must run before createView, which passes this list to the adapter.
        orderList = new ArrayList<>();

        engineManager = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager)ValsarioApplication.getManager("EVENT_MGR");

        // unregisterEvents removes these same eight codes, so the two lists must change together.
        eventManager.register(3290, this);
        eventManager.register(3291, this);
        eventManager.register(3020, this);
        eventManager.register(3021, this);
        eventManager.register(3110, this);
        eventManager.register(3120, this);
        eventManager.register(3280, this);
        eventManager.register(3281, this);
    }

    protected void requestList(int pageIndex, int pageSize) {
        LoginInfo info = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // A LoginInfo that reports logged out shows the empty state without a request and stops
        // the spinner. A null LoginInfo falls through and requests as usual.
        if (info != null && info.isLogin() ==false) {
            //如果未登录 直接显示 空结果 不用调用登陆接口 拉去列表
            showEmpty();
            refreshLayout.setRefreshing(false);
            return;
        }

        try {
            // Overwriting requestId here means only the answer to this latest call will be
            // accepted.
            requestId = engineManager.nextRequestId();
            JSONObject[] res = RequestBuilder.build(requestId, 621);

            JSONObject req = res[1];
            // Only the page number is put in the request.
            req.put("page", pageIndex);
            engineManager.sendRequest(res[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventCode, EventParams param) {
        switch (eventCode) {
            case 3020:
                // quantity changed
                onOrderUpdated(param);
                break;

            case 3021:
                // quantity change failed
                showEventMessage(param);
                break;

            // Both codes reload page one.
            case 3110:
            case 3120:
                refreshFirstPage();
                break;

            case 3280:
                // orders deleted
                onReloadEvent(param);
                break;

            case 3281:
                // delete failed
                if (deleteRequestId == param.busiId) {
                    ToastUtil.showError(getContext(), param.arg1);
                }
                break;

            case 3290:
                // list loaded
                if (param.busiId == requestId) {
                    onListLoaded(param);
                }
                break;

            case 3291:
                // list failed
                if (param.busiId == requestId) {
                    onListError(param);
                }
                break;

            default:
                break;
        }
    }

    protected void onListLoaded(EventParams params) {
        // Handles a list page.
        List<OrderInfo> orders = (List<OrderInfo>)params.obj;
        refreshing = false;
        refreshLayout.setRefreshing(false);
        // A null list returns after the refresh spinner is stopped.
        if (orders == null) return;

        // A first-page result resets both select-all boxes and the adapter's selection, then
        // replaces the list; a next-page result keeps both and appends.
        if (loadingMore == false) {
            selectAllBox.setChecked(false);
            editSelectAllBox.setChecked(false);

            adapter.clearSelection();
            adapter.setAllSelected(false);

            orderList.clear();
        }

        // arg2 equal to 1 marks the last page, which stops loadNextPage from asking for more.
        if (params.arg2 == 1) {
            noMoreData = true;
        } else {
            noMoreData = false;
        }

        if (orders.size() > 0) {
            orderList.addAll(orders);
        }
        // Tells the list the load-more is over before any early return below, so another load can
        // start.
        listView.onLoadMoreComplete();

        if (orderList.size() == 0) {
            showEmpty();
            return;
        }

        // Only a first page reapplies edit mode. That also fires onEditModeChanged, so the host's
        // label follows, for example after onResumed reset editMode to false.
        if (!loadingMore) {
            setEditMode(editMode);
        }

        topEditView.setVisibility(View.VISIBLE);
        headEditView.setVisibility(View.VISIBLE);

        if (editListener != null) {
            editListener.onEmptyChanged(false);
        }

        emptyView.setState(3);
        // An empty later page marks the end and returns before notifyDataSetChanged and
        // updateSummary, since no rows were added.
        if (orders.size() == 0) {
            listFooter.setState(FooterView.STATE_END); //无更多数据
            noMoreData = true;
            return;
        }

        if (noMoreData) {
            listFooter.setState(FooterView.STATE_END); //无更多数据
        } else {
            listFooter.setState(FooterView.STATE_LOADING);
        }

        adapter.notifyDataSetChanged();
        // Only a first page scrolls back to the top; appended pages keep the user's scroll
        // position.
        if (!loadingMore) listView.setSelection(0);

        // Recomputed last, after the new rows are in orderList.
        updateSummary();
    }

    protected void onListError(EventParams params) {
        // With no rows on screen, the full error view offers a retry of page one. Otherwise the
        // footer shows an error, whose retry asks again for the current pageIndex.
        if (orderList.size() == 0) {
            emptyView.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            listFooter.setState(FooterView.STATE_ERROR);
        }

        //如果是刷新状态 这是刷新状态结束
        refreshLayout.setRefreshing(false);
        refreshing = false;

        ToastUtil.showError(getContext(), params.arg1);
    }

    @Override
    protected void unregisterEvents() {
        eventManager.unregister(3290, this);
        eventManager.unregister(3291, this);
        eventManager.unregister(3020, this);
        eventManager.unregister(3021, this);
        eventManager.unregister(3110, this);
        eventManager.unregister(3120, this);
        eventManager.unregister(3280, this);
        eventManager.unregister(3281, this);
    }

    @Override
    public void onCallback() {
        // The first call scrolls back to the top. A call made when the list is already at the top
        // and not refreshing starts a reload of page one with the spinner showing.
        if (listView != null && listView.getFirstVisiblePosition() != 0) {
            listView.smoothScrollToPositionFromTop(0, 0);
            return;
        }

        if (listView != null && (listView.getFirstVisiblePosition() == 0) && (refreshLayout != null) && (!refreshLayout.isRefreshing())) {
            listView.smoothScrollToPositionFromTop(0, 0);
            refreshLayout.setRefreshing(true);
            pageIndex = 1;
            noMoreData = false;
            loadingMore = false;
            requestList(pageIndex, pageSize);
        }
    }

    public void setEditListener(EditStateListener listener) {
        this.editListener = listener;
    }

    /**
     * Read only in createView and onScroll, so it has to be set before the view is built.
     */
    public void setStatBarShown(boolean shown) {
        this.showStatBar = shown;
    }

    protected View inflateContent(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_shop_card, null);
    }

    @Override
    protected void bindListeners() {
        // Needs the views found in createView, so it cannot run before them.
        setFragmentCallback(this);
        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        emptyView.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                refreshFirstPage();
            }
        });

        // Asks again for the current pageIndex without changing it.
        listFooter.setOnLoadListener(new FooterView.OnLoadListener() {
            @Override
            public void onLoad() {
                requestList(pageIndex, pageSize);
            }
        });

        listFooter.setOnRetryListener(new FooterView.OnRetryListener() {
            @Override
            public void onRetry() {
                // The failed page: loadNextPage has already advanced pageIndex.
                requestList(pageIndex, pageSize);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging so that the result replaces the list.
                refreshing = true;
                loadingMore = false;
                pageIndex = 1;
                noMoreData = false;
                requestList(pageIndex, pageSize);
            }
        });

        listView.setOnTopCanLoadListener(new LoadMoreListView.OnTopCanLoadListener() {
            @Override
            public void onTopCanLoad(boolean canLoad) {
                // Swipe-to-refresh is enabled only when the list reports it can load from the top,
                // so the gesture does not fight list scrolling.
                refreshLayout.setEnabled(canLoad);
            }
        });

        adapter.setOnItemClickListener(new OnItemClickListener<OrderInfo>() {
            @Override
            public void onItemClick(View view, OrderInfo model, ViewHolder holder) {
                if (model == null) return;

                switch (view.getId()) {
                    // Checking adds the order to the selection. Unchecking removes it and unticks
                    // the current mode's select-all box, because updateSummary only ever ticks it.
                    case R.id.cb_sel_item:
                        CheckBox selView = (CheckBox)view;
                        if (selView.isChecked()) {
                            adapter.selectItem(model);
                        } else {
                            adapter.deselectItem(model);
                            if (editMode) {
                                editSelectAllBox.setChecked(false);
                            } else {
                                selectAllBox.setChecked(false);
                            }
                        }
                        updateSummary();
                        break;
                    case R.id.img_add_count:
                        // 1 asks for one more, 2 for one fewer.
                        updateCount(1, model);
                        break;
                    case R.id.img_sub_count:
                        updateCount(2, model);
                        break;
                    default:
                        // Any other clicked view in the row opens the goods details for the row's
                        // product, when it has one.
                        if (model.product == null) break;
                        Intent intent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
                        intent.putExtra("id", model.product.id);
                        Router.getInstance().open(getContext(), intent, "");
                        break;
                }
            }
        });


        selectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The box's new state is applied to every row, then the totals follow.
                boolean checked = selectAllBox.isChecked();
                adapter.setAllSelected(checked);
                updateSummary();
            }
        });

        editSelectAllBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean checked = editSelectAllBox.isChecked();
                adapter.setAllSelected(checked);
                updateSummary();
            }
        });

        rootView.findViewById(R.id.tv_pay_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast needs getSelectedItems to return an ArrayList, since
                // putParcelableArrayListExtra takes one.
                ArrayList<OrderInfo> sels = (ArrayList<OrderInfo>) adapter.getSelectedItems();
                // With nothing selected, only a toast is shown.
                if (sels == null || sels.isEmpty()) {
                    ToastUtil.showToast(getContext(), "请勾选商品");
                    return;
                }

                Intent intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderReview.OrderReviewActivirty");
                intent.putParcelableArrayListExtra("sel_order", sels);
                Router.getInstance().open(getContext(), intent, "");
            }
        });

        rootView.findViewById(R.id.tv_edit_del).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete bar sends the current selection.
                List<OrderInfo> sels = adapter.getSelectedItems();
                deleteOrders(sels);
            }
        });

        topEditView.setOnClickListener(editClickListener);
        headEditView.setOnClickListener(editClickListener);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstItem, int visibleItem, int maxItem) {
                // With the status bar turned off, the floating top area was hidden in createView
                // and is left hidden.
                if (!showStatBar) return;

                // the list header carries its own top area, so the floating one is hidden while the list is at the top
                View firstVisibleItem = absListView.getChildAt(firstItem);
                // Position 0 at the top, with its child at most 44dp from the list's top (or no
                // child laid out yet), hides the area; any other first position shows it. For
                // example, once the header scrolls away and firstItem becomes 1, it is shown.
                if (firstItem == 0 && (firstVisibleItem == null || firstVisibleItem.getTop() <= DensityUtils.dp2px(getContext(), 44.0f))) {
                    if (topAreaShown == true) {
                        topAreaShown = false;
                        // Each switch animates over 500 ms.
                        AnimatUtil.animate(llTopArea, AnimatUtil.AnimationState.STATE_HIDDEN, 500L);
                    }
                } else {
                    if (topAreaShown == false) {
                        topAreaShown = true;
                        AnimatUtil.animate(llTopArea, AnimatUtil.AnimationState.STATE_SHOW, 500L);
                    }
                }
            }
        });
    }

    /**
     * Shared by the toolbar edit label and the header edit label, with the same steps as
     * toggleEdit.
     */
    private View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_list_head_top_edit:
                case R.id.tv_top_edit:
                    setEditMode(!editMode);
                    // Leaving or entering edit mode always starts with the delete select-all box
                    // unticked.
                    editSelectAllBox.setChecked(false);
                    updateSummary();
                    break;
            }
        }
    };

    /**
     * Resets paging so the next result replaces the list. It does not touch the spinner or the
     * refreshing flag.
     */
    protected void refreshFirstPage() {
        loadingMore = false;
        noMoreData = false;
        pageIndex = 1;
        requestList(pageIndex, pageSize);
    }

    protected void loadNextPage() {
        // Nothing is fetched before a first page has rows or after the last page is reached.
        if (orderList.size() == 0) return;
        if (noMoreData) return;

        loadingMore = true;
        // Advanced before the request, so after a failure the footer retry sends the same,
        // advanced number. For example, 2 becomes 3 and stays 3 on retry.
        pageIndex++;
        requestList(pageIndex, pageSize);
    }

    @Override
    public void onResumed() {
        super.onResumed();

        StatusBarUtils.setLightMode(getActivity(), true);
        // Set directly without updating the views. The reload's first page then calls
        // setEditMode(false), which restores the views and the host label.
        editMode = false;
        refreshFirstPage();
    }

    @Override
    public void onPaused() {
        super.onPaused();
    }

    /**
     * Called from the host's toolbar button.
     */
    public void toggleEdit() {
        setEditMode(!editMode);
        editSelectAllBox.setChecked(false);
        updateSummary();
    }
}
