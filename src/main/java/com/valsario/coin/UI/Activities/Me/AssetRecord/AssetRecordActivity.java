/*
 * Shows the trade records of one asset type as a paged list, with pull-to-refresh, load-more and a
 * type filter. initData registers four event codes and initView issues the first records request
 * plus a cached settings request. Replies arrive in onEvent and are matched by busiId to the
 * latest request id, so replies to older requests are dropped. Paging is driven by pageIndex,
 * loadingMore and noMoreData: refreshRecords and the filter reset to page 1, and loadMoreRecords
 * advances it. The settings reply decides whether the fill button opens its screen. The extract
 * button first checks the user's certification flag.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.setting.SettingFlags;
import com.valsario.coin.Data.Asset.trade.TradeRecord;
import com.valsario.coin.Data.UserInfo.UserInfo;
import com.valsario.coin.Data.UserInfo.UserInfoManager;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.Views.Dialog.ConfirmDialog;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.FooterView;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.widget.LoadMoreListView;
import com.yunfan.base.widget.list.BaseListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：记录页面
 */
public class AssetRecordActivity extends BaseCustomToolBarActivity implements EventListener {

    /**
     * Floating copy of the filter bar. It is shown once the list has scrolled past its first
     * header.
     */
    private RelativeLayout suspensionArea;

    protected EngineManager engineManager;
    protected EventManager eventManager;
    private UserInfoManager userInfoManager;


    protected SwipeRefreshLayout refreshLayout;
    protected LoadMoreListView recordListView;
    protected AssetRecordAdapter recordAdapter;
    protected EmptyViewHelper stateView;
    protected FooterView footerView;

    protected List<TradeRecord> records;
    /**
     * Page numbering starts at 1. A refresh, a filter change or a pull resets it to 1, and each
     * load-more adds one.
     */
    protected int pageIndex = 1;
    protected int pageSize = 10;
    protected boolean noMoreData = false;
    protected boolean loadingMore = false;
    protected boolean refreshing = false;
    /**
     * Holds the id of the most recent records request. Replies carrying any other busiId are
     * ignored, so only the latest request's reply updates the list.
     */
    protected int requestId = -1;
    private int walletSwitchRequestId = -1;
    private int assetType = 0;//资产类型 0 ybt 1 kt
    /**
     * -1 is sent as the filter value until the user picks a type in the dialog.
     */
    private int transactionType = -1;

    private TextView selRecordTypeText;

    private AssetRecordSelTypeDialog selRecordTypePopup;
    private AssetRecordHelpDialog tipDialog;

    private TextView assetNumText;
    private TextView assetRmbText;//人民币

    private double assetNum = 0;

    private double assetNumRmb = 0;

    /**
     * Stays false until a matching settings flag arrives. Until then, tapping fill only shows a
     * toast.
     */
    private boolean coinFillAllowed = false;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            Intent intent = null;
            String keyName = null;
            switch (id){
                case R.id.close_activity://返回
                    finish();
                    break;
                case R.id.tv_suspension_sel_record_type://选择筛选条件
                    selRecordTypePopup.showDialog();
                    break;
                case R.id.ll_ybt_coin_fill://充币
                    if(!coinFillAllowed) {
                        ToastUtil.showToast(AssetRecordActivity.this, R.string.yf_common_available);
                        return;
                    }
                    intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptFillActivity");
                    keyName = "fill_type";
                    break;
                case R.id.ll_ybt_coin_extract://提币
                    UserInfo userInfo = userInfoManager.getLoginUserInfo();
                    // Only a logged-in user whose certinfos_flag is not 1 is stopped and shown the
                    // certification prompt. A null user info goes straight on to the extract
                    // screen.
                    if(userInfo != null && userInfo.certinfos_flag != 1){
                        ConfirmDialog dialog = new ConfirmDialog(AssetRecordActivity.this);
                        dialog.setMessageText("提币操作需进行身份认证，请先完成您的身份认证！");
                        dialog.setPositiveText("身份认证");
                        dialog.setTitleText("身份认证提醒");
                        dialog.setListener(new ConfirmDialog.ConfirmDialogListener() {
                            @Override
                            public void onPositiveClick() {
                                Intent intent = new Intent("com.valsario.coin.UI.Activities.IdentityAuth.IdentityAuthActivity");
                                Router.getInstance().open(AssetRecordActivity.this, intent,"");
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                        dialog.showDialog();
                        return;
                    }
                    intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptExtractActivity");
                    keyName = "extract_type";
                    break;
                default:
                    break;
            }

            // Only the fill and extract cases create an intent, and each one sets its own extra
            // key together with the asset type.
            if(intent != null){
                intent.putExtra(keyName, assetType);//assetType 0 ybt; 1 kt
                Router.getInstance().open(AssetRecordActivity.this, intent,"");
            }
        }
    };


    private void updateCoinFillState(EventParams params){
        // Both settings events share this handler. A null list leaves the current permission
        // unchanged.
        List<SettingFlags> flags = (ArrayList<SettingFlags>) params.obj;
        if(flags == null){
            return;
        }

        for(SettingFlags flag : flags){
            if(flag == null){
                continue;
            }

            // Only flags of this asset type count. If several match, the last one
            // wins. If none match, the current value stays.
            if(flag.assetType != assetType){
                continue;
            }

            coinFillAllowed = flag.rechargeEnabled;
        }
    }

    /**发送缓存请求
     */
    private void sendCacheRequest() {
        try {
            // A new id is taken for each request, and settings replies are matched against it in
            // onEvent.
            walletSwitchRequestId = engineManager.nextRequestId();
            JSONObject[] jsonObjects = RequestBuilder.build(walletSwitchRequestId, 610);

            //缓存获取
            jsonObjects[1].put("start_cache", true);
            engineManager.sendRequest(jsonObjects[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initData() {
        // The type defaults to 0. The two amounts fall back to their current field values, which
        // are 0.
        assetType = getIntent().getIntExtra("type",0);
        assetNum = getIntent().getDoubleExtra("asset_num",assetNum);
        assetNumRmb = getIntent().getDoubleExtra("asset_num_rmb",assetNumRmb);
        records = new ArrayList<>();
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        userInfoManager = (UserInfoManager) ValsarioApplication.getManager("USER_INFO_MGR");

        // Every code registered here must also be unregistered in release.
        eventManager.register(2070, this);
        eventManager.register(2071, this);
        eventManager.register(3270, this);
        eventManager.register(3271, this);
    }



    /**
     * Description: 获取交易记录接口
     * @param targetPageIndex 页面索引
     * @param targetPageSize 页面大小
     */
    protected void requestRecords(int targetPageIndex, int targetPageSize) {
        try {
            requestId = engineManager.nextRequestId();
            JSONObject[] jsonObjects = RequestBuilder.build(requestId, 360);
            // All three filter values are set before jsonObjects[0] is turned into a string. A
            // change made later would not be sent.
            jsonObjects[1].put("type", assetType);
            jsonObjects[1].put("transaction_type", transactionType);
            jsonObjects[1].put("page", targetPageIndex);
            engineManager.sendRequest(jsonObjects[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onEvent(int eventCode, EventParams param) {
        switch (eventCode) {
            case 2070:
                // Success and failure for records are both ignored unless they answer the latest
                // request.
                if (param.busiId == requestId) {
                    onRecordsLoaded(param);
                }
                break;
            case 2071:
                if (param.busiId == requestId) {
                    onRecordsFailed(param);
                }
                break;
            case 3270:
                if (param.busiId == walletSwitchRequestId) {
                    updateCoinFillState(param);
                }
                break;

            // The reply to the settings request takes the same path. It changes the permission
            // only if it carries a non-null flag list.
            case 3271:
                if(param.busiId == walletSwitchRequestId){
                    updateCoinFillState(param);
                }
                break;

            default:
                break;
        }
    }

    /**
     * Description: 交易记录拉取到事件
     * @param param 事件参数
     */
    protected void onRecordsLoaded(EventParams param) {
        List<TradeRecord> recordList = (List<TradeRecord>) param.obj;

        // A null list returns before any state changes, including the refresh indicator.
        if (recordList == null) {
            return;
        }

        refreshing = false;
        refreshLayout.setRefreshing(false);

        // A refresh replaces the records, while a load-more appends to them.
        if (!loadingMore) {
            records.clear();
        }

        // The server marks the last page by setting arg2 to 1.
        if (param.arg2 == 1) {//1没有更多数据
            noMoreData = true;
        } else {
            noMoreData = false;
        }

        if(recordList.size() > 0){
            records.addAll(recordList);
        }

        recordListView.onLoadMoreComplete();

        if (records.size() == 0) {
            stateView.setState(EmptyViewHelper.STATE_EMPTY);
            footerView.setState(FooterView.STATE_HIDDEN);
        } else {
            stateView.setState(3);
            // A page that comes back empty after earlier pages still ends the list. For example,
            // if page 3 returns 0 rows after 20 records, the footer shows the end and the method
            // returns before notifying the adapter, since nothing was added.
            if(recordList.size() == 0){
                footerView.setState(FooterView.STATE_END);
                noMoreData = true;
                return;
            }else{
                if (noMoreData) {
                    footerView.setState(FooterView.STATE_END);
                } else {
                    footerView.setState(FooterView.STATE_LOADING);
                }
            }
        }

        recordAdapter.notifyDataSetChanged();

        // Only a refresh scrolls back to the top. A load-more keeps the current scroll position.
        if (!loadingMore) {
            recordListView.setSelection(0);
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setRightButtonVisible(true);
        setRightButtonText("帮助");
        // Type 0 is titled YBT, and any other value is titled KT.
        setToolBarTitle(assetType == 0 ? "YBT" : "KT");

        suspensionArea = (RelativeLayout) findViewById(R.id.rl_suspension_area);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fmm_swipe_container);
        recordListView = (LoadMoreListView) findViewById(R.id.listview);
        View headerView = View.inflate(this, R.layout.list_head_ybt_record, null);
        View stickView = View.inflate(this, R.layout.list_head_stick_ybt_record_sel_type, null);
        // Header order matters: the asset summary is position 0 and the filter bar is position 1.
        // The scroll listener relies on this order to show the floating bar.
        recordListView.addHeaderView(headerView);
        recordListView.addHeaderView(stickView);

        assetNumText = (TextView) headerView.findViewById(R.id.tv_asset_num);
        assetNumText.setText(AmountFormatter.format(assetNum));
        assetRmbText = (TextView) headerView.findViewById(R.id.tv_asset_rmb);
        assetRmbText.setText(AmountFormatter.format(assetNumRmb));
        TextView unitText = (TextView) headerView.findViewById(R.id.tv_asset_unit);
        unitText.setText(assetType == 0 ? "YBT" : "KT");

        ToastUtil.setNumberTypeface(this, assetNumText);
        ToastUtil.setNumberTypeface(this, assetRmbText);
        ToastUtil.setNumberTypeface(this, unitText);

        selRecordTypeText = (TextView) stickView.findViewById(R.id.tv_sel_record_type);
        selRecordTypePopup = new AssetRecordSelTypeDialog(this);
        selRecordTypePopup.showRecordTypes(assetType);

        tipDialog = new AssetRecordHelpDialog(this);
        // Help text is filled in only for asset type 1.
        if(assetType == 1) {
            tipDialog.setTitle("KT是什么？");
            tipDialog.setContent("快币(KuaiToken，简称KT)是基于以太坊智能合约的数字货币，具有价值稳定、公开透明、高认可度、去中心化支付等特点。 KT的所有数据公开、透明、不可篡改，每个KT的价格固定，约为0.15美元（即1CNY）。 KT基于区块链技术、构建全球范围内去中心化的泛娱乐生态体系，如：交易所、游戏、直播等，KT将作为打通各平台的基础流通及消费代币而存在。");
        }

        recordAdapter = new AssetRecordAdapter(this);
        // The adapter is given the same records list that onRecordsLoaded mutates in place,
        // followed by notifyDataSetChanged.
        recordAdapter.setData(records);
        recordListView.setAdapter(recordAdapter);

        FrameLayout fl = (FrameLayout) stickView.findViewById(R.id.fl_container);
        stateView = new EmptyViewHelper(this, fl,stickView.findViewById(R.id.ll_borther));
        stateView.setState(EmptyViewHelper.STATE_NONE);
        stateView.setOffset(32);
        stateView.setEmptyInfo(R.drawable.empty_account, "暂无收支记录", "最近没有流水进出哦");

        // The spinner is turned on before the first request. onRecordsLoaded or onRecordsFailed
        // turns it off.
        refreshLayout.setRefreshing(true);
        footerView = new FooterView(this, recordListView);
        footerView.setEndText(getResources().getString(R.string.yf_common_list_end));
        footerView.setState(FooterView.STATE_HIDDEN);

        // The records request and the settings request go out back to back, and their replies are
        // told apart by their separate ids.
        refreshRecords();
        //缓存设置信息
        sendCacheRequest();
    }

    /**
     * Description: 交易记录拉取失败事件
     * @param param 事件参数
     */
    protected void onRecordsFailed(EventParams param) {
        if (records.size() == 0) {
            stateView.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            footerView.setState(FooterView.STATE_ERROR);
        }

        refreshLayout.setRefreshing(false);
        refreshing = false;
        ToastUtil.showError(this, param.arg1);
    }


    @Override
    protected void release() {
        // Unregisters the same four codes that initData registered.
        eventManager.unregister(2070, this);
        eventManager.unregister(2071, this);
        eventManager.unregister(3270, this);
        eventManager.unregister(3271, this);
    }


    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_record, null);
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.close_activity).setOnClickListener(clickListener);
        findViewById(R.id.ll_ybt_coin_fill).setOnClickListener(clickListener);
        findViewById(R.id.ll_ybt_coin_extract).setOnClickListener(clickListener);
        findViewById(R.id.tv_suspension_sel_record_type).setOnClickListener(clickListener);


        recordListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadMoreRecords();
            }
        });

        stateView.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                refreshRecords();
            }
        });

        // onLoad and retry reissue pageIndex as it is: a failed load-more has already advanced it.
        footerView.setOnLoadListener(new FooterView.OnLoadListener() {
            @Override
            public void onLoad() {
                requestRecords(pageIndex, pageSize);
            }
        });

        footerView.setOnRetryListener(new FooterView.OnRetryListener() {
            @Override
            public void onRetry() {
                requestRecords(pageIndex, pageSize);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Does the same reset as refreshRecords and also marks refreshing.
                refreshing = true;
                loadingMore = false;
                pageIndex = 1;
                noMoreData = false;
                requestRecords(pageIndex, pageSize);
            }
        });

        recordListView.setOnTopCanLoadListener(new LoadMoreListView.OnTopCanLoadListener() {
            @Override
            public void onTopCanLoad(boolean canLoad) {
                // Pull-to-refresh is enabled only while the list reports that it is at its top, so
                // a downward drag mid-list scrolls instead of refreshing.
                refreshLayout.setEnabled(canLoad);
            }
        });

        recordAdapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener<TradeRecord>() {
            @Override
            public void onItemClick(View view, TradeRecord tradeRecord, BaseListAdapter.ViewHolder viewHolder) {
                if (tradeRecord == null) {
                    return;
                }

                view.getId();
            }
        });

        recordListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // firstVisibleItem is the first visible position, headers included, so 1 or more
                // means the asset header is off screen.
                if(firstVisibleItem >= 1){
                    suspensionArea.setVisibility(View.VISIBLE);
                }else {
                    suspensionArea.setVisibility(View.GONE);
                }
            }
        });

        selRecordTypeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selRecordTypePopup.showDialog();
            }
        });

        selRecordTypePopup.setOnTypeSelectedListener(new AssetRecordSelTypeDialog.OnTypeSelectedListener() {
            @Override
            public void onTypeSelected(int type) {
                // Changing the filter restarts from page 1 with the spinner shown.
                transactionType = type;
                refreshLayout.setRefreshing(true);
                refreshRecords();
            }
        });
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        tipDialog.showDialog();
    }

    /**
     * Description: 刷新交易记录
     */
    protected void refreshRecords() {
        loadingMore = false;
        noMoreData = false;
        pageIndex = 1;
        requestRecords(pageIndex, pageSize);
    }

    /**
     * Description: 加载更多交易记录
     */
    protected void loadMoreRecords() {
        // Does nothing before the first page has data or after the last page was reached. For
        // example, with pageIndex at 1 and more data available, the next call requests page 2.
        if (records.size() == 0 || noMoreData) {
            return;
        }

        loadingMore = true;

        pageIndex = pageIndex + 1;

        requestRecords(pageIndex, pageSize);
    }
}
