/*
 * Shows one paged list of deposit or withdrawal records for one coin, with pull-to-refresh,
 * load-more and empty or error states. Each page is requested by sending a message through the
 * engine manager. The answer comes back as an event and is handled only if its busiId matches the
 * latest requestId, so any older response is ignored. The page, isLastPage and isLoadingMore
 * fields are shared by the request side and the result handlers. Whether the previous list is kept
 * or replaced depends on isLoadingMore. setOptType must be called before createView, because
 * optType is read there to pick the adapter mode and the empty-view text.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.trade.TransferRecord;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.FooterView;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.widget.LoadMoreListView;
import com.yunfan.base.widget.list.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CoinOptRecordFragment extends BaseFragment implements EventListener {

    protected View rootView;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LoadMoreListView listView;

    protected CoinOptRecordAdapter adapter;
    protected List<TransferRecord> records;
    protected EmptyViewHelper emptyViewHelper;
    protected FooterView loadMoreFooter;

    /**
     * page is 1-based. pageSize is not added to the request parameters.
     */
    protected int page = 1, pageSize = 10;
    protected boolean isLastPage = false, isLoadingMore = false, isRefreshing = false;

    protected EventManager eventManager;
    protected EngineManager engineManager;
    /**
     * This holds the id of the most recent request. Every requestRecords call overwrites it, so
     * only the newest response is handled.
     */
    protected int requestId = -1;
    private int optType = 1;    // 1为充币 2为提币
    private int coinType = 0;

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflateContentView(inflater);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.fmm_swipe_container);
        listView = (LoadMoreListView) rootView.findViewById(R.id.listview);

        adapter = new CoinOptRecordAdapter(getContext());
        // These values are read only once, here, so a later setOptType call does not change the
        // adapter or the empty text. The fetched data, by contrast, follows the new optType on the
        // next request.
        adapter.setRecharge(optType == 1);
        adapter.setData(records);

        listView.setAdapter(adapter);

        FrameLayout flParent = (FrameLayout) rootView.findViewById(R.id.fl_parent);
        emptyViewHelper = new EmptyViewHelper(getContext(), flParent, swipeRefreshLayout);
        switch (optType) {
            case 1:
                emptyViewHelper.setEmptyInfo(R.drawable.empty_account, "暂无充币记录", "最近您没做过充币操作");
                break;
            case 2:
                emptyViewHelper.setEmptyInfo(R.drawable.empty_account, "暂无提币记录", "最近您没做过提币操作");
                break;
        }
        emptyViewHelper.setState(EmptyViewHelper.STATE_LOADING);
        loadMoreFooter = new FooterView(getContext(), listView);
        loadMoreFooter.setEndText(getResources().getString(R.string.yf_common_list_end));
        loadMoreFooter.setState(FooterView.STATE_IDLE);

        refreshData();

        return rootView;
    }

    protected  View inflateContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_dividend_me, null);
    }

    @Override
    protected void initData() {
        records = new ArrayList<>();

        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        // The events registered here carry the record results and the failures. They are
        // unregistered in unregisterEvents.
        eventManager.register(3180, this);
        eventManager.register(3181, this);
    }

    public void setOptType(int optType) {
        this.optType = optType;
    }

    @Override
    protected void bindListeners() {

        listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        emptyViewHelper.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                refreshData();
            }
        });

        // Both footer listeners re-request the current page without advancing it: a failed
        // load-more has already advanced page.
        loadMoreFooter.setOnLoadListener(new FooterView.OnLoadListener() {
            @Override
            public void onLoad() {
                requestRecords(page, pageSize);
            }
        });

        loadMoreFooter.setOnRetryListener(new FooterView.OnRetryListener() {
            @Override
            public void onRetry() {
                requestRecords(page, pageSize);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                isLoadingMore = false;
                page = 1;
                isLastPage = false;
                requestRecords(page, pageSize);
            }
        });

        listView.setOnTopCanLoadListener(new LoadMoreListView.OnTopCanLoadListener() {
            @Override
            public void onTopCanLoad(boolean canLoading) {
                swipeRefreshLayout.setEnabled(canLoading);
            }
        });

        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<TransferRecord>() {
            @Override
            public void onItemClick(View v, TransferRecord transferRecord, BaseListAdapter.ViewHolder viewHolder) {
                if (transferRecord == null) {
                    return;
                }
                switch (v.getId()) {
                    default:
                        break;
                }
            }
        });
    }

    protected void refreshData() {
        // Clearing isLoadingMore makes the next result replace the list instead of appending to
        // it.
        isLoadingMore = false;
        isLastPage = false;
        page = 1;
        requestRecords(page, pageSize);
    }

    protected void loadNextPage() {
        // Nothing more is fetched before the first page has produced data, or after the server or
        // an empty page has marked the last page.
        if (records.size() == 0 || isLastPage)
            return;
        isLoadingMore = true;
        // page is advanced before the request is sent. If the request fails, the footer retry asks
        // again for this same advanced page.
        page++;
        requestRecords(page, pageSize);
    }

    protected void requestRecords(int page, int pageSize) {
        // The footer shows loading for every request, including a refresh. The result handlers set
        // its final state.
        loadMoreFooter.setState(FooterView.STATE_LOADING);
        try {
            // Taking a new id here makes any response still pending from an earlier request fail
            // the busiId check in onEvent.
            requestId = engineManager.nextRequestId();

            JSONObject[] jsons = RequestBuilder.build(requestId, 520);
            JSONObject params = jsons[1];
            // The parameters are written into jsons[1] before jsons[0] is serialised. They reach
            // the server only because jsons[1] is part of jsons[0], so they must be set before the
            // toString call. coinType is read at send time, so setCoinType affects the next
            // request.
            params.put("page", page);
            params.put("opt_type", optType);
            params.put("type", coinType);

            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
            // If building the JSON fails, nothing is sent and the footer stays in the loading
            // state.
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventId, EventParams args) {
        switch (eventId) {
            case 3180:
                if (args.busiId == requestId)
                    handleRecordsEvent(args);
                break;
            case 3181:
                if (args.busiId == requestId)
                    handleFailEvent(args);
                break;
        }
    }

    protected void handleRecordsEvent(EventParams args) {
        // This local list shadows the records field. Here it is only this page's rows, while
        // this.records is the accumulated list.
        List<TransferRecord> records = (List<TransferRecord>) args.obj;
        // A null payload leaves the refresh spinner and the footer untouched.
        if (records == null) {
            return;
        }
        isRefreshing = false;
        swipeRefreshLayout.setRefreshing(false);
        if (!isLoadingMore) {
            this.records.clear();
        }
        // An arg2 of 1 from the server marks this page as the last one.
        if (args.arg2 == 1) {
            isLastPage = true;
        } else {
            isLastPage = false;
        }
        if (records.size() > 0) {
            this.records.addAll(records);
        }
        listView.onLoadMoreComplete();

        if (this.records.size() == 0) {
            emptyViewHelper.setState(EmptyViewHelper.STATE_EMPTY);
            loadMoreFooter.setState(FooterView.STATE_HIDDEN);
            adapter.notifyDataSetChanged();
        } else {
            emptyViewHelper.setState(3);
            // A page that comes back empty after earlier pages ends paging even without the server
            // flag. For example, page 1 returns 10 rows and page 2 returns 0, so the footer shows
            // the end text and isLastPage becomes true. The early return skips
            // notifyDataSetChanged, which is fine because no rows were added.
            if (records.size() == 0) {
                loadMoreFooter.setState(FooterView.STATE_END);
                isLastPage = true;
                return;
            } else {
                // A non-final page leaves the footer in its loading state, ready for the next
                // scroll.
                if (isLastPage) {
                    loadMoreFooter.setState(FooterView.STATE_END);
                } else {
                    loadMoreFooter.setState(FooterView.STATE_LOADING);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    protected void handleFailEvent(EventParams args) {
        // With no rows yet, the error appears in the full-screen empty view and its retry
        // refreshes from page 1. Otherwise it appears on the footer, whose retry repeats the
        // current page.
        if (this.records.size() == 0) {
            emptyViewHelper.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            loadMoreFooter.setState(FooterView.STATE_ERROR);
        }
        swipeRefreshLayout.setRefreshing(false);
        isRefreshing = false;
        ToastUtil.showError(getContext(), args.arg1);
    }

    @Override
    protected void unregisterEvents() {
        eventManager.unregister(3180, this);
        eventManager.unregister(3181, this);
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }
}
