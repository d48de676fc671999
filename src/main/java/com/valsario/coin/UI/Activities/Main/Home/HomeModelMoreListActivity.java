/*
 * Shows a paged two-column grid of goods for the section type passed in the "type" extra, under a
 * cover image that scrolls away with the list. Requests are sent through EngineManager. Results
 * come back later as EventManager events 2054 and 2055, and only a result whose busiId matches the
 * latest requestId is applied. The fields pageNum, loadingMore and noMoreData are shared by the
 * refresh, retry and load-more handlers and by onGoodsLoaded, which replaces or appends to
 * goodsList depending on loadingMore. initView needs the managers and list from initData, and
 * initListener needs the helpers from initView.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Goods.GoodsItem;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;
import com.valsario.coin.UI.util.EmptyViewHelper;
import com.valsario.coin.UI.util.ImageLoader;
import com.valsario.coin.UI.util.LoadMoreHelper;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.UI.util.Logger;
import com.yunfan.base.utils.DensityUtils;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class HomeModelMoreListActivity extends BaseActivity implements EventListener {
    protected RecyclerView recyclerView;
    protected GoodsListAdapter goodsAdapter;
    /**
     * The list instance is created in initData, given to goodsAdapter and afterwards only cleared
     * and appended to, never reassigned.
     */
    protected List<GoodsItem> goodsList;

    protected EngineManager engineManager;
    protected EventManager eventManager;

    protected SwipeRefreshLayout refreshLayout;
    protected EmptyViewHelper pageStateHelper;
    protected LoadMoreHelper loadMoreHelper;

    // 页面状态数据
    protected int pageNum = 1;
    protected int pageSize = 10;
    /**
     * Set when a response marks the last page or returns an empty page. While it is true,
     * loadNextPage does nothing.
     */
    protected boolean noMoreData = false;
    /**
     * When true, the next successful response is appended to goodsList instead of replacing it.
     */
    protected boolean loadingMore = false;
    protected boolean refreshing = false;
    /**
     * This holds the id of the most recent request and is -1 before the first send. onEvent drops
     * any response whose busiId differs from it.
     */
    protected int requestId = -1;

    private int screenWidth;
    private ImageView coverImage;
    private ImageView closeButton;

    /**
     * The section type taken from the launching intent (default 0). It is sent as page_type on
     * every request.
     */
    private int modelType = 0;
    /**
     * The total vertical scroll of the grid in pixels, summed from onScrolled deltas. It drives
     * the cover's translation and the close icon swap.
     */
    private int scrollOffset = 0;

    @Override
    protected void initData() {
        modelType = getIntent().getIntExtra("type", 0);

        goodsList = new ArrayList<>();
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");

        // Paired with the unregister calls in release. 2054 is routed to onGoodsLoaded and 2055
        // to onGoodsLoadFailed.
        eventManager.register(2054, this);
        eventManager.register(2055, this);
    }


    @Override
    protected void initView() {
        setContentView(R.layout.activity_home_model_goods_list);

        screenWidth = DensityUtils.getScreenWidth(this);

        coverImage = (ImageView) findViewById(R.id.img_cover);
        closeButton = (ImageView) findViewById(R.id.close_activity);
        // The cover is as tall as the screen is wide, and the header offset and scroll threshold
        // below are measured against this height.
        coverImage.getLayoutParams().height = screenWidth;

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.fmm_swipe_container);
        recyclerView = (RecyclerView) findViewById(R.id.rv_classify_list);

        goodsAdapter = new GoodsListAdapter(this);

        goodsAdapter.setHeaderEnabled(true);
        goodsAdapter.setData(goodsList);

        recyclerView.setAdapter(goodsAdapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2, GridLayoutManager.VERTICAL, false);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0 and the last adapter position take both columns, and every other
                // position takes one. For example, if getItemCount() is 6, positions 0 and 5 span
                // the row and positions 1–4 form two rows of two.
                if(position == 0 || goodsAdapter.getItemCount() - 1 == position){
                    return 2;
                }
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);

                // The first item is pushed down by the screen width minus 32dp. For example, with
                // a 1080px screen and 32dp = 96px, the top offset is 984px.
                if(position == 0){
                    outRect.top = screenWidth - DensityUtils.dp2px(HomeModelMoreListActivity.this, 32.0f);
                    outRect.left = DensityUtils.dp2px(HomeModelMoreListActivity.this, 14.0f);
                }else if(position % 2 == 1){
                    outRect.left = DensityUtils.dp2px(HomeModelMoreListActivity.this, 14.0f);
                    return;
                }

                outRect.right = DensityUtils.dp2px(HomeModelMoreListActivity.this, 14.0f);
            }
        });


        FrameLayout flParent = (FrameLayout) findViewById(R.id.fl_parent);

        pageStateHelper = new EmptyViewHelper(this, flParent, refreshLayout);
        pageStateHelper.setState(EmptyViewHelper.STATE_LOADING);

        loadMoreHelper = new LoadMoreHelper(this, goodsAdapter);
        loadMoreHelper.setEndText(getResources().getString(R.string.yf_common_list_end));
        loadMoreHelper.setState(LoadMoreHelper.STATE_IDLE);

        // The first page is requested immediately, which is why engineManager and goodsList must
        // already exist from initData.
        reloadFirstPage();
    }

    protected void loadGoods(int pageNum, int pageSize){
        loadMoreHelper.setState(LoadMoreHelper.STATE_LOADING);
        try {
            // Each call takes a new id and overwrites requestId. A slow reply to an earlier
            // request, such as page 2 arriving after a pull-to-refresh, is then ignored by
            // onEvent.
            requestId = engineManager.nextRequestId();
            // The page fields are written into the second object returned by RequestBuilder.build,
            // while the first object's string form is what gets sent.
            org.json.JSONObject[] params = RequestBuilder.build(requestId, 480);
            params[1].put("page", pageNum);
            params[1].put("page_type", modelType);
            engineManager.sendRequest(params[0].toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int eventCode, EventParams values) {
        // Both codes are filtered on busiId against requestId, and any other event code is
        // ignored.
        switch (eventCode){
            case 2054:
                if(values.busiId == requestId){
                    onGoodsLoaded(values);
                }
                break;

            case 2055:
                if(values.busiId == requestId){
                    onGoodsLoadFailed(values);
                }
                break;
        }
    }

    protected void onGoodsLoaded(EventParams values){

        // The list is cast unchecked from values.obj. A null list returns right after the refresh
        // spinner stops, leaving the page and footer states unchanged.
        List<GoodsItem> items = (List<GoodsItem>) values.obj;
        refreshing = false;
        refreshLayout.setRefreshing(false);
        if(items == null){
            return;
        }

        // The cover URL is read from the response data under "cover", and the cover is reloaded on
        // every successful page, not just the first.
        if(values.getData() != null) {
            ImageLoader.load(this, values.getData().getString("cover"), coverImage);
        }

        // A first-page or refresh response replaces the list, while a load-more response appends
        // to it.
        if(!loadingMore) {
            goodsList.clear();
        }

        // arg2 == 1 marks this page as the last one.
        if (values.arg2 == 1) {
            noMoreData = true;
        }else {
            noMoreData = false;
        }

        if (items.size() > 0) {
            goodsList.addAll(items);
        }


        // If nothing has been loaded at all, the empty state is shown and the method returns
        // before notifyDataSetChanged.
        if(goodsList.size() == 0){
            pageStateHelper.setState(EmptyViewHelper.STATE_EMPTY);
            return;
        }

        pageStateHelper.setState(3);


        // An empty page following earlier items ends paging and sets the footer to its end state.
        if(items.size() == 0){
            loadMoreHelper.setState(LoadMoreHelper.STATE_END);
            noMoreData = true;
            return;
        }

        if(noMoreData){
            loadMoreHelper.setState(LoadMoreHelper.STATE_END);
        }else {
            loadMoreHelper.setState(LoadMoreHelper.STATE_LOADING);
        }

        goodsAdapter.notifyDataSetChanged();
    }

    protected void onGoodsLoadFailed(EventParams values){
        // With no items yet, the whole page shows the error state, and its retry restarts from
        // page 1. With items already shown, only the footer shows an error, and its retry requests
        // the current pageNum again, which is the page that failed.
        if(goodsList.size() == 0){
            pageStateHelper.setState(EmptyViewHelper.STATE_ERROR);
        }else{
            loadMoreHelper.setState(LoadMoreHelper.STATE_ERROR);
        }

        refreshLayout.setRefreshing(false);
        refreshing = false;

        // arg1 from the failure event selects the error toast.
        ToastUtil.showError(this, values.arg1);
    }

    @Override
    protected void release() {

        // Unregistering both codes stops this finished activity from receiving any further
        // responses.
        eventManager.unregister(2054, this);
        eventManager.unregister(2055, this);
    }

    @Override
    protected void initListener() {

        pageStateHelper.setOnRetryListener(new EmptyViewHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                reloadFirstPage();
            }
        });

        // Load and retry both request the current pageNum without advancing it. Only loadNextPage
        // increments the page.
        loadMoreHelper.setOnLoadListener(new LoadMoreHelper.OnLoadListener() {
            @Override
            public void onLoad() {
                loadGoods(pageNum, pageSize);
            }
        });

        loadMoreHelper.setOnRetryListener(new LoadMoreHelper.OnRetryListener() {
            @Override
            public void onRetry() {
                loadGoods(pageNum, pageSize);
            }
        });

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh resets paging the same way reloadFirstPage does and also marks
                // the refresh as in progress.
                refreshing = true;
                loadingMore = false;
                pageNum = 1;
                noMoreData = false;
                loadGoods(pageNum, pageSize);
            }
        });

        goodsAdapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // After page 1 has loaded, this requests page 2, and so on until noMoreData is
                // set.
                loadNextPage();
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Swipe refresh is enabled only at the top of the list. Away from the top it is
                // turned off, unless refreshLayout.isRefreshing() returns true.
                if(!recyclerView.canScrollVertically(-1)){
                    if(!refreshLayout.isEnabled()){
                        refreshLayout.setEnabled(true);
                    }
                }else if(refreshLayout.isEnabled() && !refreshLayout.isRefreshing()){
                    refreshLayout.setEnabled(false);
                }

                // The sum of dy deltas tracks how far the list is from the top, and the cover is
                // moved up by the same amount so it scrolls with the list.
                scrollOffset += dy;

                // Past screenWidth − 64dp of scroll the close button uses action_back_small, and
                // below that it uses action_back_w_small. For example, with a 1080px screen and
                // 64dp = 192px, the switch happens at 888px.
                if(scrollOffset >= screenWidth - DensityUtils.dp2px(HomeModelMoreListActivity.this, 64.0f)){
                    closeButton.setImageResource(R.drawable.action_back_small);
                }else {
                    closeButton.setImageResource(R.drawable.action_back_w_small);
                }

                Logger.debug("HomeModelMoreListActivity->addOnScrollListener: ", scrollOffset+"");
                coverImage.setTranslationY(-scrollOffset);

            }
        });

        // A tap on a non-null grid item opens the goods details screen with that item's id.
        goodsAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener<GoodsItem>() {
            @Override
            public void onItemClick(View itemView, GoodsItem itemData, BaseRecyclerViewAdapter.BaseViewHolder holder) {
                if(itemData == null){
                    return;
                }
                Intent intent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
                intent.putExtra("id", itemData.id);
                Router.getInstance().open(HomeModelMoreListActivity.this, intent, "");
            }
        });

        findViewById(R.id.close_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    protected void reloadFirstPage(){
        // Clearing loadingMore makes the page-1 response replace goodsList instead of appending to
        // it.
        loadingMore = false;
        noMoreData = false;
        pageNum = 1;
        loadGoods(pageNum, pageSize);
    }

    protected void loadNextPage(){
        // This is skipped while the list is still empty, so the first page must load before paging
        // starts, and it is also skipped after the last page.
        if(goodsList.size() == 0 || noMoreData){
            return;
        }
        loadingMore = true;
        pageNum ++;
        loadGoods(pageNum, pageSize);
    }
}
