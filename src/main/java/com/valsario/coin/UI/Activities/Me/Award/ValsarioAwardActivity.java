/*
 * Shows award history: a summary header with total and yesterday's award, a month selector, and a
 * paged list of award summaries for the chosen month. initData registers for four event ids.
 * initView builds the headers and helper views, sets the current month, and sends the first page
 * request and the summary request. Responses arrive through onEvent, which applies list results
 * only when their id matches requestId. onAwardListEvent uses the paging flags to decide whether
 * to replace or append rows.
 */
package com.valsario.coin.UI.Activities.Me.Award;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.position.PositionSummary;
import com.valsario.coin.Data.Asset.setting.SettingValues;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.Activities.Me.Dividend.MonthPickerDialog;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.DateFormat;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.FooterView;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.widget.LoadMoreListView;
import com.yunfan.base.widget.list.BaseListAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;

public class ValsarioAwardActivity extends BaseActivity
        implements EventListener {

    private TextView totalAwardText;
    private TextView yesterdayAwardText;
    private TextView monthText;
    private TextView monthSuspendText;
    private RelativeLayout suspendArea;
    private MonthPickerDialog monthPicker;

    // list view
    protected SwipeRefreshLayout refreshLayout;
    protected LoadMoreListView listView;
    protected AwardAdapter awardAdapter;
    protected EmptyViewHelper emptyHelper;
    protected FooterView footerHelper;

    protected EventManager eventManager;
    protected EngineManager engineManager;

    /**
     * pageIndex is 1-based. loadFirstPage and pull-to-refresh reset it to 1, and loadNextPage
     * increments it before each request.
     */
    protected int pageIndex = 1;
    protected int pageSize = 10;
    /**
     * isLastPage is set from onAwardListEvent. While it is true, loadNextPage does nothing.
     */
    protected boolean isLastPage = false;
    /**
     * isLoadingMore is set by loadNextPage and cleared by loadFirstPage and refresh.
     * onAwardListEvent appends rows while it is set and replaces them otherwise.
     */
    protected boolean isLoadingMore = false;
    protected boolean isRefreshing = false;

    protected List<PositionSummary> awardList;

    /**
     * requestId is overwritten by every page request. List events whose busiId differs are
     * dropped, so responses to earlier page requests are ignored whenever their ids differ.
     */
    protected int requestId = -1;
    private int summaryRequestId = -1;

    /**
     * startTime and endTime bound the selected month. They are set by updateMonth and sent with
     * every page request.
     */
    private String startTime;
    private String endTime;

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the close button finishes the activity.
            switch (v.getId()) {
                case R.id.close_activity:
                    finish();
                    break;
            }
        }
    };

    /**
     * format amount
     *
     * @param amount
     * @return
     */
    private String formatAmount(double amount) {
        return AmountFormatter.format(amount);
    }

    @Override
    protected void initData() {
        this.awardList = new ArrayList<>();

        // Both managers are looked up by key. engineManager must be set before any request method
        // runs.
        this.engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        this.eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");

        // These registrations must stay in step with the unregister calls in release.
        // Otherwise events keep arriving after the activity is released.
        this.eventManager.register(2010, this);
        this.eventManager.register(2011, this);

        this.eventManager.register(3090, this);
        this.eventManager.register(3091, this);
    }

    private void updateMonth(Calendar calendar) {
        // Updates the request range and both month labels (the header one and the floating one)
        // together. Callers reload the list afterwards so the new range takes effect.
        this.startTime = DateFormat.getMonthStartTime(calendar);
        this.endTime = DateFormat.getMonthEndTime(calendar);
        String monthString = DateFormat.format(calendar.getTimeInMillis(), "yyyy年MM月");
        this.monthText.setText(monthString);
        this.monthSuspendText.setText(monthString);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_award_valsario);

        this.refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fmm_swipe_container);
        this.suspendArea = (RelativeLayout) findViewById(R.id.rl_suspension_area);

        this.listView = (LoadMoreListView) findViewById(R.id.listview);
        // Two header views sit above the rows: the summary at list position 0 and the month bar at
        // position 1. The scroll listener depends on this order.
        View summaryView = View.inflate(this, R.layout.list_head_award, null);
        View monthView = View.inflate(this, R.layout.list_head_stick_year_month, null);
        this.listView.addHeaderView(summaryView);
        this.listView.addHeaderView(monthView);

        this.totalAwardText = (TextView) summaryView.findViewById(R.id.tv_total_ybt_award);
        ToastUtil.setNumberTypeface(this, this.totalAwardText);
        this.yesterdayAwardText = (TextView) summaryView.findViewById(R.id.tv_yesterday_ybt_award);
        ToastUtil.setNumberTypeface(this, this.yesterdayAwardText);
        this.monthText = (TextView) monthView.findViewById(R.id.tv_sel_month);
        this.monthSuspendText = (TextView) findViewById(R.id.tv_sel_month_suspend);

        this.awardAdapter = new AwardAdapter(this);
        this.awardAdapter.setData(this.awardList);
        this.listView.setAdapter(this.awardAdapter);

        FrameLayout container = (FrameLayout) monthView.findViewById(R.id.fl_container);
        // The empty and error views live inside the month header, so the header and month selector
        // stay visible when there are no rows.
        this.emptyHelper = new EmptyViewHelper(this, container, monthView.findViewById(R.id.ll_borther));
        this.emptyHelper.setState(EmptyViewHelper.STATE_NONE);
        this.emptyHelper.setOffset(32);
        this.emptyHelper.setEmptyInfo(R.drawable.empty_dividend, "无奖励", "在平台消费，即可获得奖励，赶紧去逛逛吧");
        this.emptyHelper.setPrimaryColors(Color.WHITE, 0xFF8C8EA5);
        this.emptyHelper.setSecondaryColors(Color.WHITE, 0xFF8C8EA5);
        // The spinner is shown before the first request. onAwardListEvent or onAwardListError
        // turns it off.
        this.refreshLayout.setRefreshing(true);

        this.footerHelper = new FooterView(this, this.listView);
        this.footerHelper.setEndText(getResources().getString(R.string.yf_common_list_end));
        this.footerHelper.setState(FooterView.STATE_HIDDEN);

        this.monthPicker = new MonthPickerDialog(this);
        // The month has to be set before loadFirstPage, because requestPage sends startTime and
        // endTime.
        updateMonth(DateFormat.getCurrentCalendar());
        loadFirstPage();
        requestSummary();
    }

    @Override
    protected void release() {
        this.eventManager.unregister(2010, this);
        this.eventManager.unregister(2011, this);

        this.eventManager.unregister(3090, this);
        this.eventManager.unregister(3091, this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.close_activity).setOnClickListener(this.closeClickListener);

        this.listView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        this.emptyHelper.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                loadFirstPage();
            }
        });

        this.footerHelper.setOnLoadListener(new FooterView.OnLoadListener() {
            @Override
            public void onLoad() {
                loadNextPage();
            }
        });

        this.footerHelper.setOnRetryListener(new FooterView.OnRetryListener() {
            @Override
            public void onRetry() {
                // Re-requests the failed page: loadNextPage has already advanced pageIndex.
                requestPage(pageIndex, pageSize);
            }
        });

        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page 1 of the current month. isLoadingMore is false, so
                // onAwardListEvent replaces the rows instead of appending.
                isRefreshing = true;
                isLoadingMore = false;
                pageIndex = 1;
                isLastPage = false;
                requestPage(pageIndex, pageSize);
            }
        });

        this.listView.setOnTopCanLoadListener(new LoadMoreListView.OnTopCanLoadListener() {
            @Override
            public void onTopCanLoad(boolean isTop) {
                // Pull-to-refresh is enabled only while the list is scrolled to its top.
                refreshLayout.setEnabled(isTop);
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once the summary header at position 0 scrolls off, firstVisibleItem is 1 or
                // more. The floating month bar is then shown in place of the month header.
                if (firstVisibleItem >= 1) {
                    suspendArea.setVisibility(View.VISIBLE);
                } else {
                    suspendArea.setVisibility(View.GONE);
                }
            }
        });

        this.awardAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<PositionSummary>() {
            @Override
            public void onItemClick(View view, PositionSummary item, BaseListAdapter.ViewHolder viewHolder) {

                if (item == null) {
                    return;
                }

                switch (view.getId()) {
                    default:
                        break;
                }
            }
        });

        this.monthText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPicker.showDialog();
            }
        });

        this.monthPicker.setOnMonthSelectedListener(new MonthPickerDialog.OnMonthSelectedListener() {
            @Override
            public void onMonthSelected(Calendar calendar) {
                // A new month restarts paging through loadFirstPage. The summary is not
                // re-requested, because its request carries no time range.
                updateMonth(calendar);
                refreshLayout.setRefreshing(true);
                loadFirstPage();
            }
        });

        findViewById(R.id.tv_sel_month_clk_suspend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPicker.showDialog();
            }
        });

        ((View) this.monthText.getParent()).findViewById(R.id.tv_sel_month_clk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                monthPicker.showDialog();
            }
        });
    }

    protected void loadNextPage() {
        // With no rows, nothing is paged; the first page has to come from loadFirstPage or a
        // refresh. Otherwise pageIndex 1 becomes 2, for example, and page 2 is requested with
        // isLoadingMore set so its rows are appended.
        if (this.awardList.size() == 0) {
            return;
        }

        if (this.isLastPage) {
            return;
        }

        this.isLoadingMore = true;
        this.pageIndex++;
        requestPage(this.pageIndex, this.pageSize);
    }

    protected void loadFirstPage() {
        this.isLoadingMore = false;
        this.isLastPage = false;
        this.pageIndex = 1;
        requestPage(this.pageIndex, this.pageSize);
    }

    protected void requestPage(int page, int pageSize) {
        try {
            // Each page request gets a fresh id, and only that id is accepted for list results in
            // onEvent.
            this.requestId = this.engineManager.nextRequestId();
            org.json.JSONObject[] req = RequestBuilder.build(requestId, 300);
            // The page number and month range go on the second element from RequestBuilder, while
            // the first element is what gets serialized and sent.
            req[1].put("page", page);
            req[1].put("start_time", this.startTime);
            req[1].put("end_time", this.endTime);
            this.engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * request asset summary
     */
    private void requestSummary() {
        try {
            // The summary response is handled in onEvent without being compared to
            // summaryRequestId.
            this.summaryRequestId = this.engineManager.nextRequestId();
            org.json.JSONObject[] req = RequestBuilder.build(this.summaryRequestId, 470);
            this.engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
        }
    }

    /**
     * reset summary view data
     *
     * @param eventParams
     */
    private void resetSummary(EventParams eventParams) {
        // Both summary values fall back to a formatted zero. The event parameters are not read.
        this.yesterdayAwardText.setText(formatAmount(0));
        this.totalAwardText.setText(formatAmount(0));
    }

    /**
     * when received summary event from api,
     * adjust view data
     *
     * @param eventParams
     */
    private void onSummaryEvent(EventParams eventParams) {

        SettingValues summary = (SettingValues) eventParams.obj;
        if (summary == null) {
            return;
        }
        this.totalAwardText.setText(formatAmount(summary.totalAward));
        // Yesterday's amount is shown only once summary.settled is true. Until then, a string
        // resource is shown in its place.
        if (summary.settled) {
            this.yesterdayAwardText.setText(formatAmount(summary.yesterdayAward));
        } else {
            this.yesterdayAwardText.setText(getString(R.string.yf_award_accounting));
        }
    }

    @Override
    public void onEvent(int eventId, final EventParams eventParams) {
        // Ids 2010 and 2011 carry list success and failure and are filtered by requestId. Ids 3090
        // and 3091 fill or reset the summary header regardless of id.
        switch (eventId) {
            case 2010:
                if (eventParams.busiId == this.requestId) {
                    onAwardListEvent(eventParams);
                }
                break;

            case 2011:
                if (eventParams.busiId == this.requestId) {
                    onAwardListError(eventParams);
                }
                break;


            case 3090:
                this.onSummaryEvent(eventParams);
                break;

            case 3091:
                this.resetSummary(eventParams);
                break;
        }
    }

    /**
     * process list event
     *
     * @param eventParams
     */
    protected void onAwardListEvent(EventParams eventParams) {

        // get list objects
        List<PositionSummary> list = (List<PositionSummary>) eventParams.obj;

        // A null payload is ignored entirely, leaving the spinner and paging flags as they were.
        if (list == null) {
            return;
        }

        this.isRefreshing = false;
        this.refreshLayout.setRefreshing(false);
        // keep the old items only when loading more
        if (!this.isLoadingMore) {
            this.awardList.clear();
        }

        // is last page
        if (eventParams.arg2 == 1) {
            // arg2 equal to 1 marks the last page. Any other value means more pages may follow.
            this.isLastPage = true;
        } else {
            this.isLastPage = false;
        }

        // add item to list
        if (list.size() > 0) {
            this.awardList.addAll(list);
        }
        // Tells the list view the current load-more pass is over.
        this.listView.onLoadMoreComplete();

        // For example, page 1 with 10 rows and arg2 0 shows the loading footer. Page 2 with 3 rows
        // and arg2 1 leaves 13 rows and shows the end footer.
        if (this.awardList.size() == 0) {
            this.emptyHelper.setState(EmptyViewHelper.STATE_EMPTY);
            this.footerHelper.setState(FooterView.STATE_HIDDEN);
        } else {
            this.emptyHelper.setState(3);
            // An empty page can only reach this branch when loading more, because a replace with
            // no rows takes the empty branch above. The shown rows are unchanged, so paging stops
            // and the method returns before notifying the adapter.
            if (list.size() == 0) {
                this.footerHelper.setState(FooterView.STATE_END);
                this.isLastPage = true;
                return;
            } else if (this.isLastPage) {
                this.footerHelper.setState(FooterView.STATE_END);
            } else {
                this.footerHelper.setState(FooterView.STATE_LOADING);
            }
        }

        this.awardAdapter.notifyDataSetChanged();
        // After a replace the list jumps back to the top. Appended pages keep the current scroll
        // position.
        if (!this.isLoadingMore) {
            this.listView.setSelection(0);
        }
    }

    protected void onAwardListError(EventParams eventParams) {
        // With no rows, the whole empty area shows the error and its retry reloads page 1.
        // Otherwise only the footer shows the error, and its retry re-requests the current
        // pageIndex.
        if (this.awardList.size() == 0) {
            this.emptyHelper.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            this.footerHelper.setState(FooterView.STATE_ERROR);
        }
        this.refreshLayout.setRefreshing(false);
        this.isRefreshing = false;

        // arg1 is passed to ToastUtil.showError to pick the message shown.
        ToastUtil.showError(this, eventParams.arg1);
    }
}
