/*
 * Shows a row of home-screen banners that it fetches from the engine and displays in an
 * auto-scrolling BannerView. init looks up the engine and event managers and listens for two event
 * ids. createView inflates the layout and binds the banner to one shared list. A reply is applied
 * only when its busiId equals the id of the latest request; the loaded handler refills that shared
 * list, and the click listener reads it by position. The host calls refreshBanners or retryBanners
 * to fetch, startAutoScroll and stopAutoScroll to control paging, and unregisterEvents to remove
 * its listeners.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.banner.BannerItem;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Banner.BannerView;
import com.valsario.coin.UI.Views.Banner.holder.BannerAdapterFactory;
import com.valsario.coin.UI.Views.Banner.holder.BannerViewHolder;
import com.valsario.coin.UI.Views.UIModel.BaseModel;
import com.valsario.coin.UI.util.ImageLoader;
import com.yunfan.base.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class BannerModel extends BaseModel implements EventListener {

    /**
     * Both managers are fetched in init and stay null until then; requestBanners and
     * unregisterEvents depend on them.
     */
    private EngineManager engineMgr;
    private EventManager eventMgr;

    // 请求id
    private int bannerRequestId;

    // 数据源
    private List<BannerItem> bannerItems;
    // 是否已设置banner高度
    private boolean heightApplied = false;

    // 控件
    private BannerView bannerView;

    public BannerModel(Context context) {
        super(context);
    }

    public BannerModel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerModel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 响应事件 - 获取banner列表失败（不做处理）
     *
     * @param params
     */
    private void onBannerListFailed(EventParams params) {

    }

    /**
     * 响应事件 - 从服务器获取获取banner列表
     *
     * @param params
     */
    private void onBannerListLoaded(EventParams params) {
        // Unchecked cast of the event payload. A null payload leaves the pages already shown
        // unchanged.
        List<BannerItem> dataList = (List<BannerItem>) params.obj;
        if (dataList == null) {
            return;
        }

        // This is the same list object that initBannerView passed to setPages, so it is refilled
        // in place instead of being replaced.
        bannerItems.clear();
        bannerItems.addAll(dataList);
        // One item hides the indicator and any other count shows it. For example, 1 item is
        // hidden, 3 items are shown, and an empty list also takes the else branch and stays
        // visible.
        if (bannerItems.size() == 1) {
            bannerView.setIndicatorVisible(false);
        } else {
            bannerView.setIndicatorVisible(true);
        }
        bannerView.setPageData(bannerItems);
        bannerView.setBackgroundColor(Color.TRANSPARENT);
        bannerView.start();
    }

    /**
     * 获取banner
     */
    private void requestBanners() {
        try {
            // Taking a new id before building the request means a later call supersedes earlier
            // ones. If building then throws, nothing is sent, yet replies to the previous id are
            // still ignored.
            bannerRequestId = engineMgr.nextRequestId();
            org.json.JSONObject[] req = RequestBuilder.build(bannerRequestId, 330);
            // build returns an array, and only its first element is serialized and sent.
            engineMgr.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取banner的宽度
     * @return banner宽度(pixels)
     */
    private int getBannerImageWidth() {
        // Width is the screen width minus 48dp. For example, a 1080px screen at density 3 gives
        // 1080 - 144 = 936px.
        return DensityUtils.getScreenWidth(getContext()) - DensityUtils.dp2px(getContext(), 48);
    }

    // 重写基类方法
    @Override
    public void unregisterEvents() {
        super.unregisterEvents();
        // These must match the two ids registered in init, or the manager keeps calling this view.
        eventMgr.unregister(2040, this);
        eventMgr.unregister(2041, this);
    }

    @Override
    public void onEvent(int msgID, EventParams params) {
        switch (msgID) {
            case 2040:
                // A reply to an earlier request that arrives after a refresh is dropped, because
                // bannerRequestId has already replaced the id.
                if(params.busiId == bannerRequestId){
                    onBannerListLoaded(params);
                }
                break;
            case 2041:
                if(params.busiId == bannerRequestId){
                    onBannerListFailed(params);
                }
                break;
        }
    }

    /**
     * 初始化管理器，注册事件
     *
     * @param context 上下文
     */
    @Override
    protected void init(Context context) {
        super.init(context);

        // Managers are looked up by string key from the application and cast, so a wrong key fails
        // here.
        engineMgr = (EngineManager)ValsarioApplication.getManager("ENGINE_MGR");
        eventMgr = (EventManager)ValsarioApplication.getManager("EVENT_MGR");
        eventMgr.register(2040,this);
        eventMgr.register(2041,this);
    }

    /**
     * 创建布局
     *
     * @param context 上下文
     * @return 布局View
     */
    @Override
    protected View createView(Context context) {
        // The layout is attached to this view itself, so initBannerView can find R.id.banner
        // inside it and createView returns this.
        inflate(mContext, R.layout.model_home_banner, this);
        initBannerView();
        return this;
    }

    /**
     * 响应布局中控件交互事件
     */
    @Override
    protected void initListener() {

        // banner
        bannerView.setBannerPageClickListener(new BannerView.OnBannerClickListener() {
            @Override
            public void onBannerClick(View view, int position) {

                // Guards against positions that no longer exist after onBannerListLoaded has
                // refilled the list with fewer items.
                if (bannerItems == null || bannerItems.isEmpty() || position < 0 || bannerItems.size() <= position) {
                    return;
                }
                BannerItem item = bannerItems.get(position);

                if (item == null) {
                    return;
                }

                Router.getInstance().openUrl(mContext, item.link, "");
            }
        });
    }

    // 自有函数

    /**
     * 刷新banner列表
     */
    public void refreshBanners() {
        requestBanners();
    }

    /**
     * 重试banner
     */
    public void retryBanners() {
        requestBanners();
    }

    /**
     * 开始自动滑动
     */
    public void startAutoScroll() {
        bannerView.start();
    }

    /**
     * 停止自动滑动
     */
    public void stopAutoScroll() {
        bannerView.stop();
    }

    protected void initBannerView() {
        // The new list is handed to setPages below, and later loads only change its contents.
        bannerItems = new ArrayList<BannerItem>();
        // initListener and onBannerListLoaded use bannerView, which is assigned only here.
        bannerView = findViewById(R.id.banner);
        bannerView.setIndicatorVisible(true);
        bannerView.setPages(bannerItems, new BannerAdapterFactory(){

            @Override
            public BannerViewHolder createViewHolder() {
                return new BannerImageHolder();
            }
        });
    }

    // 图片
    class BannerImageHolder implements BannerViewHolder<BannerItem> {

        private View itemView;
        private ImageView contentImage;

        @Override
        public View createItemView(Context context) {
            // The page is inflated without a parent, and its image size is then set in code.
            itemView = LayoutInflater.from(context).inflate(R.layout.model_home_banner_hodel, null);
            contentImage = itemView.findViewById(R.id.iv_content);
            // With w = 936px at density 3, the image is 936 + 60 = 996px wide and 468 + 45 = 513px
            // high.
            int w = getBannerImageWidth();
            ViewGroup.LayoutParams params = contentImage.getLayoutParams();
            params.width = w + DensityUtils.dp2px(getContext(), 20);
            int h = w / 2;
            params.height = h + DensityUtils.dp2px(getContext(), 15);
            contentImage.setLayoutParams(params);
            // heightApplied belongs to the outer view, so only the first holder created sets the
            // banner height. If w is 0 or less, the flag still flips and the height is never set.
            if (!heightApplied) {
                heightApplied = true;

                if (w > 0) {
                    bannerView.getLayoutParams().height = h + DensityUtils.dp2px(getContext(), 15);
                }
            }

            return itemView;
        }

        @Override
        public void bindItem(Context context, int pos, BannerItem item) {
            // contentImage is null until createItemView has run for this holder, and in that case
            // no image is loaded.
            if (contentImage != null) {
                ImageLoader.load(getContext(), item.imageUrl, contentImage, ImageLoader.buildOptions(15, 2, 1));
            }
        }
    }
}
