/*
 * Builds the home screen: a two-column goods grid whose header holds the banner, a notice flipper,
 * a model list and an empty/error helper. initData fetches the managers, registers the reply event
 * ids and creates goodsData. createView builds the views and sends the first requests for goods
 * page 1, models, notices, the unread count and banners. onEvent applies a reply only when its
 * busiId matches the latest id stored for that kind of request. Goods replies update currentPage
 * and isLastPage, which the load-more listeners read; pull-to-refresh and retry resend the same
 * set of requests. unregisterEvents removes every id registered in initData, plus the banner's
 * listeners.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.Data.Goods.HomeModel;
import com.valsario.coin.Data.News.NoticeItem;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;
import com.valsario.coin.UI.Views.Btn.BtnRedDotNumView;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.Views.Fragment.FragmentCallback;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.LoadMoreHelper;
import com.valsario.coin.UI.util.Logger;
import com.valsario.coin.UI.util.LoginCheck;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.config.ConfigManager;
import com.yunfan.base.utils.AnimatUtil;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeFragment extends BaseFragment implements EventListener, FragmentCallback{
    // 管理器
    private EngineManager engineMgr;
    private EventManager eventMgr;
    private ConfigManager cfgMgr;

    // 请求id
    private int goodsRequestId = -1;
    /**
     * Each id holds the most recent request of its kind and is -1 until that request is sent.
     * Sending again replaces it, so replies to older requests are dropped.
     */
    private int modelRequestId = -1;
    private int noticeRequestId = -1;
    /**
     * Last page number reported by a goods reply; load-more asks for currentPage + 1.
     */
    private int currentPage = 1;
    private boolean isLastPage = false;

    // 用于向上滑动时候title的显示与隐藏
    private int scrollOffset = 0;
    /**
     * Tracks whether the title bar was last animated in, so that each scroll event does not replay
     * the animation.
     */
    private boolean titleShown = false;


    // 数据
    private List<GoodsItem> goodsData;

    // UI
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private GoodsListAdapter goodsAdapter;
    private LoadMoreHelper loadMoreHelper;
    // 列表头部
    private View headView;

    // 轮播图控件
    private BannerModel bannerModel;

    // 公告
    private RelativeLayout noticeArea;
    private ViewFlipper noticeFlipper;
    // 商品分类模块
    private RecyclerView modelList;
    private HomeListModelAdapter modelAdapter;

    // 顶部标题栏
    private LinearLayout titleLayout;
    // 数据为空或加载失败时显示的帮助页面
    private FrameLayout popContainer;
    private LinearLayout popBrother;
    private EmptyViewHelper popHelper;

    // 最近会话按钮
    private BtnRedDotNumView headRedDotBtn;
    private BtnRedDotNumView redDotBtn;

    private void requestUnreadCount(){
        try {
            // The id for this request is not stored, and its reply (event 3350) is handled without
            // any busiId check.
            org.json.JSONObject[] req = RequestBuilder.build(engineMgr.nextRequestId(), 680);
            engineMgr.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送请求获取商品列表
     *
     * @param page
     */
    private void requestGoods(int page) {
        try {
            goodsRequestId = engineMgr.nextRequestId();
            org.json.JSONObject[] req =
                    RequestBuilder.build(goodsRequestId, 340);
            // Page fields are put on the second element of the built array before the first
            // element is serialized and sent.
            req[1].put("page", page);
            req[1].put("page_SIZE", 10);
            engineMgr.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onGoodsLoaded(EventParams params) {
        List<GoodsItem> dataList = (List<GoodsItem>) params.obj;
        if (dataList == null) {
            return;
        }
        // arg2 == 0 keeps the footer in its loading state and lets onLoadMore continue. Any other
        // value shows the end state and sets isLastPage, which stops onLoadMore.
        if (params.arg2 == 0){
            loadMoreHelper.setState(LoadMoreHelper.STATE_LOADING);
            isLastPage = false;
        }else {
            loadMoreHelper.setState(LoadMoreHelper.STATE_END);
            isLastPage = true;
        }
        // The page comes from the reply, not from the request. Page 1 clears the list, so a
        // refresh replaces the data. For example, page 1 with 10 items gives 10 items, and page 2
        // with 10 more gives 20.
        currentPage = params.arg1;
        if (currentPage == 1) {
            goodsData.clear();
        }
        goodsData.addAll(dataList);
        // Non-empty data switches the helper to state 3. An empty combined list shows the empty
        // state and also hides the footer.
        if (!goodsData.isEmpty()) {
            popHelper.setState(3);
        } else {
            popHelper.setState(EmptyViewHelper.STATE_EMPTY);
            loadMoreHelper.setState(LoadMoreHelper.STATE_HIDDEN);
        }
        // The adapter is handed the same goodsData instance every time, followed by a full redraw.
        goodsAdapter.setData(goodsData);
        goodsAdapter.notifyDataSetChanged();
    }

    private void onGoodsLoadFailed(EventParams params) {
        // 没有数据时显示失败帮助页面，否则在列表底部提示失败
        if (goodsData.isEmpty()) {
            popHelper.setState(EmptyViewHelper.STATE_ERROR);
        } else {
            loadMoreHelper.setState(LoadMoreHelper.STATE_ERROR);
        }
    }

    private void onModelListLoaded(EventParams params) {
        List<HomeModel> modelList = (List<HomeModel>) params.obj;
        if (modelList == null) {
            return;
        }
        modelAdapter.setData(modelList);
        modelAdapter.notifyDataSetChanged();
    }

    private void onModelListFailed(EventParams params) {

    }

    private void onNoticesLoaded(EventParams params) {
        ArrayList<NoticeItem> list = (ArrayList<NoticeItem>) params.obj;
        if (list == null)
            return;
        // An empty list only hides the area. The flipper is still cleared below, so stale notices
        // do not remain.
        if (list.isEmpty()){
            noticeArea.setVisibility(View.GONE);
        }else {
            noticeArea.setVisibility(View.VISIBLE);
        }
        // Old views are removed on every load, so a refresh does not append duplicates.
        noticeFlipper.removeAllViews();
        int viewCount = 0;
        for (NoticeItem item : list){
            if (item == null){
                continue;
            }
            TextView noticeView = (TextView) View.inflate(getContext(), R.layout.view_notice_layout, null);
            noticeView.setText(item.title);
            // The tag carries the item so that the flipper's click listener can recover its link
            // from the current view.
            noticeView.setTag(item);
            noticeView.setSelected(true);
            ++viewCount;
            noticeFlipper.addView(noticeView);
        }
        // With zero or one notice views, the in and out animations are removed, so nothing
        // animates.
        if (viewCount <= 1){
            noticeFlipper.setInAnimation(null);
            noticeFlipper.setOutAnimation(null);
        }
    }

    private void onNoticesFailed(EventParams params) {
        noticeArea.setVisibility(View.GONE);
    }

    private void requestModelList() {
        try {
            modelRequestId = engineMgr.nextRequestId();
            org.json.JSONObject[] req = RequestBuilder.build(modelRequestId, 341);
            engineMgr.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestNotices() {
        try {
            noticeRequestId = engineMgr.nextRequestId();
            org.json.JSONObject[] req = RequestBuilder.build(noticeRequestId, 310);
            // Notices always request page 1 with 10 items; there is no paging for them.
            req[1].put("page", 1);
            req[1].put("page_SIZE", 10);
            engineMgr.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_home, null);
        redDotBtn = rootView.findViewById(R.id.btn_red_dot_recent_session_no_read_num_s);
        swipeRefresh = rootView.findViewById(R.id.swipe_container);

        recyclerView = rootView.findViewById(R.id.rv_frame_list);
        titleLayout = rootView.findViewById(R.id.ll_top_title);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),2,GridLayoutManager.VERTICAL,false);
        // The header (position 0) and the last adapter position take both spans, and every other
        // cell takes one column. For example, with 12 items in the adapter, positions 0 and 11 are
        // full width and positions 1 to 10 sit two per row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position == goodsAdapter.getItemCount() - 1){
                    return 2;
                }
                if (position == 0){
                    return 2;
                }
                return 1;
            }
        });
        // Position 0 gets no offset. After it, odd positions fall in the left column and get a
        // 16dp left gap, while even positions fall in the right column and get a 16dp right gap.
        // For example, position 1 is left and position 2 is right.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            final int spaceDp = 16;
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int childPosition = parent.getChildAdapterPosition(view);
                if (childPosition > 0){
                    int rightOffset;
                    if (childPosition % 2 == 1){
                        outRect.left = DensityUtils.dp2px(getContext(), spaceDp);
                        rightOffset = DensityUtils.dp2px(getContext(), 0);
                    }else {
                        outRect.left = DensityUtils.dp2px(getContext(), 0);
                        rightOffset = DensityUtils.dp2px(getContext(), spaceDp);
                    }
                    outRect.right = rightOffset;
                }
            }
        });
        goodsAdapter = new GoodsListAdapter(getContext());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(goodsAdapter);

        headView = inflater.inflate(R.layout.list_head_home, null);
        // Adding the header shifts every goods item by one position, which is why the span lookup
        // and the decoration treat position 0 specially.
        goodsAdapter.addHeaderView(headView, RecyclerView.LayoutParams.WRAP_CONTENT);
        headRedDotBtn = headView.findViewById(R.id.btn_red_dot_recent_session_no_read_num);

        // The footer helper wraps the adapter and stays hidden until the first goods reply sets
        // its state.
        loadMoreHelper = new LoadMoreHelper(getContext(), goodsAdapter);
        loadMoreHelper.setState(LoadMoreHelper.STATE_HIDDEN);

        // The banner view comes from the header layout and sends its own request at once. Its
        // reply reaches its own onEvent, not this fragment's.
        bannerModel = (BannerModel) headView.findViewById(R.id.model_banner);
        bannerModel.refreshBanners();

        noticeArea = headView.findViewById(R.id.rl_notice_area);
        noticeFlipper = headView.findViewById(R.id.marquee_view);

        modelList = headView.findViewById(R.id.rv_goods_model_list);
        modelList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        modelAdapter = new HomeListModelAdapter(getContext());
        modelList.setAdapter(modelAdapter);
        modelList.setFocusable(false);
        modelList.setNestedScrollingEnabled(false);


        popContainer = headView.findViewById(R.id.fl_pop_container);
        popBrother = headView.findViewById(R.id.ll_pop_borther);
        // The helper shows loading until a goods reply or failure changes its state.
        popHelper = new EmptyViewHelper(getContext(), popContainer, popBrother);
        popHelper.setState(EmptyViewHelper.STATE_LOADING);
        popHelper.setOffset(50);
        // Replies arrive through the events registered in initData, which must run before these
        // requests are sent.
        requestGoods(1);

        requestModelList();
        requestNotices();
        requestUnreadCount();
        return rootView;
    }

    @Override
    public void onCallback() {
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Light status-bar mode is reapplied on every resume.
        com.yunfan.base.widget.statusbar.StatusBarUtils.setLightMode(getActivity(), true);

        // The banner auto-scrolls only while this fragment is resumed, and stops in
        // onPaused.
        if (bannerModel != null) {
            bannerModel.startAutoScroll();
        }
    }

    @Override
    public void onPaused() {
        super.onPaused();
        if (bannerModel != null){
            bannerModel.stopAutoScroll();
        }
    }

    @Override
    protected void initData() {
        // Must run before createView sends requests, because the request methods and onEvent use
        // these managers and goodsData.
        engineMgr = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventMgr = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        cfgMgr = (ConfigManager) ValsarioApplication.getManager("CFG_MGR");

        eventMgr.register(2050, this);
        eventMgr.register(2051, this);
        eventMgr.register(2052, this);
        eventMgr.register(2053, this);
        eventMgr.register(2020, this);
        eventMgr.register(2021, this);

        eventMgr.register(3350,this);

        goodsData = new ArrayList<>();
    }

    @Override
    public void onEvent(int msgID, EventParams params) {
        switch (msgID) {
            case 2050:
                // The refresh spinner is stopped only by a matching reply, so an outdated reply
                // leaves it running.
                if (params.busiId == goodsRequestId) {
                    swipeRefresh.setRefreshing(false);
                    onGoodsLoaded(params);
                }
                break;
            case 2051:
                if (params.busiId == goodsRequestId) {
                    swipeRefresh.setRefreshing(false);
                    // arg1 of the failure event is passed to the error toast.
                    ToastUtil.showError(getContext(), params.arg1);
                    onGoodsLoadFailed(params);
                }
                break;
            case 2052:
                if (params.busiId == modelRequestId) {
                    onModelListLoaded(params);
                }
                break;
            case 2053:
                if (params.busiId == modelRequestId) {
                    onModelListFailed(params);
                }
                break;
            case 2020:
                if (params.busiId == noticeRequestId) {
                    onNoticesLoaded(params);
                }
                break;
            case 2021:
                if (params.busiId == noticeRequestId) {
                    onNoticesFailed(params);
                }
                break;
            case 3350:
                // Both unread-count buttons show the same arg1 value, from any sender of this
                // event, because there is no id check here.
                headRedDotBtn.setDotNum(params.arg1);
                redDotBtn.setDotNum(params.arg1);
                break;
            default:
                break;
        }
    }

    /**
     * Shared by the six header and title-bar views set up in bindListeners; v.getId() selects the
     * target.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // 最近会话
                case R.id.btn_red_dot_recent_session_no_read_num:
                case R.id.btn_red_dot_recent_session_no_read_num_s:
                    // Opening recent sessions requires a login check first, then the im_state
                    // config flag, which defaults to false. If either fails, the handler returns
                    // without navigating.
                    if(!LoginCheck.check(getContext())){
                        return;
                    }
                    if (cfgMgr.getBoolean("im_state", false)) {
                        // Each target is an Intent built from an action string and opened through
                        // Router.
                        intent = new Intent("com.valsario.coin.UI.Activities.IM.Recent.RecentSessionActivity");
                    } else {
                        ToastUtil.showToast(getContext(), R.string.yf_common_im_login_err);
                        return;
                    }
                    break;
                // 招商
                case R.id.tv_enter:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Cooperation.BusinessCooperationActivity");
                    break;
                // 邀请有奖
                case R.id.tv_invite_award:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Invite.InviteFriendsActivity");
                    break;
                // 商品分类
                case R.id.tv_goods_classify:
                    intent = new Intent("com.valsario.coin.UI.Activities.GoodsClassify.GoodsClassifyActivity");
                    break;
                // 分红平台
                case R.id.tv_dividend_platform:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Dividend.DividendPlatformActivity");
                    break;
                default:
                    // Unhandled ids return here, so intent is always assigned before Router.open.
                    return;
            }
            Router.getInstance().open(getContext(), intent, "");
        }
    };

    @Override
    protected void bindListeners() {
        setFragmentCallback(this);
        // A goods tap opens the detail screen with the item id as the "id" extra; a null item does
        // nothing.
        goodsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GoodsItem>() {

            @Override
            public void onItemClick(View view, GoodsItem data, BaseRecyclerViewAdapter.BaseViewHolder holder) {
                if (data != null){
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
                    intent.putExtra("id",data.id);
                    Router.getInstance().open(getContext(),intent,"");
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads goods page 1, the models, the notice list and the
                // banners. The unread count is not requested again.
                requestGoods(1);
                requestModelList();
                requestNotices();

                bannerModel.retryBanners();
            }
        });

        goodsAdapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the last page has been reported, further load-more callbacks are ignored.
                // Otherwise the next page is requested, and that request replaces goodsRequestId.
                if (isLastPage){
                    return;
                }
                requestGoods(currentPage + 1);
            }
        });
        rootView.findViewById(R.id.btn_red_dot_recent_session_no_read_num_s).setOnClickListener(clickListener);
        // 头部按钮点击事件
        headView.findViewById(R.id.tv_goods_classify).setOnClickListener(clickListener);
        headView.findViewById(R.id.tv_enter).setOnClickListener(clickListener);
        headView.findViewById(R.id.tv_dividend_platform).setOnClickListener(clickListener);
        headView.findViewById(R.id.tv_invite_award).setOnClickListener(clickListener);
        headView.findViewById(R.id.btn_red_dot_recent_session_no_read_num).setOnClickListener(clickListener);

        noticeFlipper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View currentView = noticeFlipper.getCurrentView();
                if (currentView instanceof TextView){
                    NoticeItem item = (NoticeItem) currentView.getTag();
                    if (item == null){
                        return;
                    }
                    Router.getInstance().openUrl(getContext(), item.link, "");
                }
            }
        });

        this.popHelper.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                // 整个页面重新加载
                requestGoods(1);
                requestModelList();
                requestNotices();

                bannerModel.retryBanners();
            }
        });

        loadMoreHelper.setOnLoadListener(new LoadMoreHelper.OnLoadListener() {
            @Override
            public void onLoad() {
                // The footer's own load callback sets the loading state and requests the next page
                // without checking isLastPage.
                loadMoreHelper.setState(LoadMoreHelper.STATE_LOADING);
                requestGoods(currentPage + 1);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Logger.debug("HomeFragment->", dy+"");
                // scrollOffset sums dy since the list last reached the top. The title shows once
                // the sum reaches 44dp (132px at density 3) and hides when it drops below. The
                // early returns skip the animation when the state has not changed.
                scrollOffset += dy;
                if (scrollOffset >= DensityUtils.dp2px(getContext(), 44)){
                    if (titleShown){
                        return;
                    }
                    titleShown = true;
                    AnimatUtil.animate(titleLayout, AnimatUtil.AnimationState.STATE_SHOW, 500);
                }else {
                    if (!titleShown){
                        return;
                    }
                    titleShown = false;
                    AnimatUtil.animate(titleLayout, AnimatUtil.AnimationState.STATE_HIDDEN, 500);
                }
                
                // This top check runs only in a call where the title state has just flipped,
                // because both branches above return early otherwise. Here it resets the offset
                // and hides the title.
                if (!recyclerView.canScrollVertically(-1)){
                    Logger.debug("HomeFragment->", "滑动到顶部");
                    scrollOffset = 0;
                    titleShown = false;
                    AnimatUtil.animate(titleLayout, AnimatUtil.AnimationState.STATE_HIDDEN, 500);
                }
            }
        });

        // A model tap opens the list screen with the model's type as the "type" extra.
        modelAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<HomeModel>() {
            @Override
            public void onItemClick(View view, HomeModel data, BaseRecyclerViewAdapter.BaseViewHolder holder) {
                if (data == null){
                    return;
                }
                Intent intent = new Intent("com.valsario.coin.UI.Activities.Main.Home.HomeModelMoreListActivity");
                intent.putExtra("type",data.type);
                Router.getInstance().open(getContext(),intent,"");
            }
        });
    }

    @Override
    protected void unregisterEvents() {
        // The banner lives inside this fragment's header, so its listeners are removed along with
        // the fragment's own.
        bannerModel.unregisterEvents();

        eventMgr.unregister(2050, this);
        eventMgr.unregister(2051, this);
        eventMgr.unregister(2052, this);
        eventMgr.unregister(2053, this);
        eventMgr.unregister(2020, this);
        eventMgr.unregister(2021, this);

        eventMgr.unregister(3350, this);
    }
}
