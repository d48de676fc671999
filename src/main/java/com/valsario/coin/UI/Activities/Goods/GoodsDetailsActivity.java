/*
 * Shows one goods item's detail page. It reads the goods id from the intent extra or from the
 * launching URI, sends a detail request through the engine manager, and fills the views when the
 * matching reply event arrives. Replies are tied to their request by comparing the event's busiId
 * with goodsRequestId or cartRequestId, so events for other requests are ignored. The model
 * selector dialog drives plain model selection, add-to-cart and buy-now, according to the action
 * type set just before it opens. The four event registrations made in initData are undone in
 * release, and initView expects initData to have already set goodsId.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nim.uikit.api.NimUIKit;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.Dialog.ConfirmDialog;
import com.valsario.coin.UI.Views.ScrollView.ObservableScrollView;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.LoginCheck;
import com.valsario.coin.UI.util.ToastUtil;
import com.valsario.coin.config.ConfigManager;
import com.yunfan.base.utils.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

//商品详情
public class GoodsDetailsActivity extends BaseActivity implements EventListener {

    //网络引擎管理
    private EngineManager engineMgr;
    /**
     * Read only for the im_state flag, which gates the customer-chat button.
     */
    private ConfigManager cfgMgr;

    //当前商品信息
    private long goodsId = 0;
    /**
     * Null until the detail reply arrives. Click handlers that need it check for null first.
     */
    private GoodsInfo goodsInfo;
    /**
     * Stays -1 until the first detail request. After that it holds the id whose reply events
     * onEvent accepts.
     */
    private int goodsRequestId = -1;

    //顶部栏
    private RelativeLayout topBar;
    private ObservableScrollView scrollView;
    private TextView titleView;
    /**
     * The scroll distance, in pixels, over which the title and top background fade in. It is set
     * from 40dp in initView.
     */
    private int titleHeight;
    private TextView topBgView;

    private RecyclerView imgRecycler;
    private GoodsImgAdapter imgAdapter;

    /**
     * The square image banner at the top of the page. It is filled with goodsInfo.images when the
     * details load.
     */
    private GoodsImgsListModel goodsImgsModel;

    //商品信息
    private TextView goodsNameView;
    private TextView subheadView;
    private TextView priceView;
    private TextView rebateView;
    private TextView modelDescView;
    private TextView serverItemView;
    private LinearLayout serverArea;
    private TextView addCartButton;

    /**
     * One dialog instance serves three buttons. Each button sets its action type before showing
     * it, and onConfirm branches on that type.
     */
    private GoodsSpeciesDialog modelSelector;
    private GoodsServiceDialog serviceDialog;
    private GuestServiceDialog guestServiceDialog;
    private ConfirmDialog moreMenu;
    private GoodsIntroduceDialog priceTipDialog;

    private EventManager eventMgr;
    /**
     * Overwritten on every add-to-cart. Only the reply to the latest request is reported, because
     * older replies no longer match this id.
     */
    private int cartRequestId = -1;


    @Override
    protected void initData() {
        Uri uri = getIntent().getData();
        // A missing extra leaves goodsId at 0, and 0 is then treated as "no id".
        goodsId = getIntent().getLongExtra("id", goodsId);
        if (goodsId == 0) {
            // Falls back to the "id" query parameter of the launching URI, again with 0 meaning
            // absent.
            goodsId = ToastUtil.getQueryLong(uri,"id",0L);
            if (goodsId == 0) {
                // finish does not leave this method, so the managers are still fetched and the
                // listeners are still registered, which keeps release's unregister calls paired.
                finish();
            }
        }
        engineMgr = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventMgr = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        cfgMgr = (ConfigManager) ValsarioApplication.getManager("CFG_MGR");
        // Detail success and failure are 2060 and 2061, and add-to-cart success and failure are
        // 3110 and 3111, as handled in onEvent. release unregisters the same four.
        eventMgr.register(2060, this);
        eventMgr.register(2061, this);
        eventMgr.register(3110, this);
        eventMgr.register(3111, this);
    }

    @Override
    public void onEvent(int event, EventParams param) {
        // Success events act only when busiId matches the id stored when the request was sent.
        // Failure events show param.arg1 as the error under the same check.
        switch (event) {
            case 2060:
                if (goodsRequestId == param.busiId) {
                    onGoodsLoaded(param);
                }
                break;
            case 2061:
                if (goodsRequestId == param.busiId) {
                    ToastUtil.showError(this, param.arg1);
                }
                break;

            case 3110:
                if (cartRequestId == param.busiId) {
                    ToastUtil.showToast(GoodsDetailsActivity.this, "成功添加到购物车");
                }
                break;
            case 3111:
                if (cartRequestId == param.busiId) {
                    ToastUtil.showError(GoodsDetailsActivity.this, param.arg1);
                }
                break;

        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_goods_details);

        topBar = (RelativeLayout) findViewById(R.id.rl_activity_top);
        titleView = (TextView) findViewById(R.id.tv_titleTop);
        topBgView = (TextView) findViewById(R.id.tv_activity_top_bg);
        // Converts 40dp to pixels for the title fade distance used by the scroll listener.
        titleHeight = DensityUtils.dp2px(this,40);

        imgRecycler = (RecyclerView) findViewById(R.id.rv_goods_img_list);
        imgAdapter = new GoodsImgAdapter(this);
        // A single vertical column, so the description images stack one per row.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL);
        imgRecycler.setLayoutManager(gridLayoutManager);
        imgRecycler.setAdapter(imgAdapter);
        imgRecycler.setFocusable(false);
        // Turning off the list's own nested scrolling lets the enclosing ObservableScrollView
        // scroll the images as part of the whole page.
        imgRecycler.setNestedScrollingEnabled(false);

        guestServiceDialog = new GuestServiceDialog(this);
        serviceDialog = new GoodsServiceDialog(this);
        priceTipDialog = new GoodsIntroduceDialog(this);
        modelSelector = new GoodsSpeciesDialog(this);
        moreMenu = new ConfirmDialog(this);

        scrollView = (ObservableScrollView) findViewById(R.id.sv_goods_container);
        goodsImgsModel = (GoodsImgsListModel) findViewById(R.id.model_goods_imgs);
        // Sets the gallery's height to the screen width so it is square, matching the banner's own
        // sizing.
        goodsImgsModel.getLayoutParams().height = DensityUtils.getScreenWidth(this);

        goodsNameView = (TextView) findViewById(R.id.tv_goods_name);
        subheadView = (TextView) findViewById(R.id.tv_goods_subhead);
        priceView = (TextView) findViewById(R.id.tv_goods_price);
        rebateView = (TextView) findViewById(R.id.tv_goods_rebat);
        modelDescView = (TextView) findViewById(R.id.tv_goods_model_desc);
        serverItemView = (TextView) findViewById(R.id.tv_server_item);
        serverArea = (LinearLayout) findViewById(R.id.ll_goods_server_area);
        addCartButton = (TextView) findViewById(R.id.tv_add_shop_card);
        // A screen that got no id is closing: it asks nothing.
        if (goodsId == 0) {
            return;
        }
        requestGoodsDetail();
    }

    @Override
    protected void release() {
        eventMgr.unregister(2060,this);
        eventMgr.unregister(2061,this);

        eventMgr.unregister(3110,this);
        eventMgr.unregister(3111,this);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.exit).setOnClickListener(clickListener);
        findViewById(R.id.img_top_more_btn).setOnClickListener(clickListener);
        findViewById(R.id.img_top_shop_card).setOnClickListener(clickListener);

        findViewById(R.id.ll_goods_server).setOnClickListener(clickListener);
        findViewById(R.id.img_service_more).setOnClickListener(clickListener);
        findViewById(R.id.img_price_question).setOnClickListener(clickListener);
        findViewById(R.id.img_sel_specification_more).setOnClickListener(clickListener);
        addCartButton.setOnClickListener(clickListener);
        findViewById(R.id.tv_pay).setOnClickListener(clickListener);

        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollChanged(ObservableScrollView observableScrollView, int x, int y, int oldX, int oldY) {
                // Guards the division below against a zero height.
                if(titleHeight==0){
                    return;
                }
                // Opacity grows in step with scroll offset and is capped at 1. With titleHeight
                // 120px, y = 60 gives 0.5 and y = 300 gives 1.
                float alpha = (float) y/titleHeight;
                if(alpha>1){
                    titleView.setAlpha(1);
                    topBgView.setAlpha(1);
                }else{
                    titleView.setAlpha(alpha);
                    topBgView.setAlpha(alpha);
                }
            }
        });

        modelSelector.setListener(new GoodsSpeciesDialog.GoodsSelectListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm(int count, GoodsModelInfo modelInfo, int actionType) {
                if (modelInfo != null) {
                    switch (actionType) {
                        case 1:
                            if (!LoginCheck.check(GoodsDetailsActivity.this)) {
                                return;
                            }
                            addToCart(count, modelInfo);
                            showModelPrice(modelInfo,1);
                            modelSelector.setDefaultCount(1);
                            return;
                        case 2:
                            // Virtual goods cannot go to the order review from this screen. The
                            // same flag disables the add-to-cart button in onGoodsLoaded.
                            if (goodsInfo != null && goodsInfo.virtual) {
                                ToastUtil.showToast(GoodsDetailsActivity.this, "当前版本暂不支持，请下载最新版本");
                                return;
                            }
                            //点击立即购买前先判断是否登录
                            if (!LoginCheck.check(GoodsDetailsActivity.this)) {
                                return;
                            }
                            // Opens the order review screen by intent action through Router,
                            // passing the whole goods object, the model id and the count.
                            String action = "com.valsario.coin.UI.Activities.Order.OrderReview.OrderReviewActivirty";
                            Intent intent = new Intent(action);
                            intent.putExtra("goods", goodsInfo);
                            intent.putExtra("model_id", modelInfo.id);
                            intent.putExtra("count",count);
                            Router.getInstance().open(GoodsDetailsActivity.this, intent, "");
                            showModelPrice(modelInfo,1);
                            modelSelector.setDefaultCount(1);
                            return;
                        default:
                            break;
                    }
                    showModelPrice(modelInfo,count);
                } else {
                    ToastUtil.showToast(GoodsDetailsActivity.this, "请选择商品规格");
                }
            }
        });
    }

    /**
     * Stores the new request id before sending, so a reply cannot arrive before goodsRequestId
     * matches it. Parameters go into pPack[1], while pPack[0] is what gets serialized and sent. A
     * JSONException sends nothing.
     */
    private void requestGoodsDetail() {
        try {
            goodsRequestId = engineMgr.nextRequestId();
            JSONObject[] pPack = RequestBuilder.build(goodsRequestId, 350);
            pPack[1].put("goods_id", goodsId);
            engineMgr.sendRequest(pPack[0].toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Uses goodsId from the intent rather than goodsInfo, so it does not depend on the details
     * having loaded.
     */
    private void addToCart(int count, GoodsModelInfo modelInfo) {
        if (modelInfo == null) {
            return;
        }
        try {
            cartRequestId = engineMgr.nextRequestId();
            JSONObject[] pPack = RequestBuilder.build(cartRequestId, 490);

            pPack[1].put("goods_id", goodsId);
            pPack[1].put("model_id", modelInfo.id);
            pPack[1].put("quantity",count);
            engineMgr.sendRequest(pPack[0].toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Writes the model's sale price, rebate percentage and a description line. The description
     * combines the model title and the count through the yf_goods_model format string.
     */
    private void showModelPrice(GoodsModelInfo modelInfo,int count) {
        if (modelInfo == null) {
            return;
        }
        priceView.setText(AmountFormatter.format(modelInfo.sale_price));
        // rebat is a fraction truncated as written in decimal: 0.055 shows as 5%.
        rebateView.setText(java.math.BigDecimal.valueOf(modelInfo.rebat).movePointRight(2).intValue() + "%");
        modelDescView.setText(String.format(getString(R.string.yf_goods_model),modelInfo.title,count));
    }

    /**
     * The reply object is the parsed GoodsInfo. If it is null, the page stays as it was, and
     * goodsInfo is set back to null.
     */
    private void onGoodsLoaded(EventParams param) {
        goodsInfo = (GoodsInfo) param.obj;
        if (goodsInfo == null) {
            return;
        }
        // Virtual goods get a disabled, greyed add-to-cart button. The else branch restores the
        // enabled look.
        if (goodsInfo.virtual) {
            addCartButton.setEnabled(false);
            addCartButton.setBackgroundColor(0xffcccccc);
        } else {
            addCartButton.setEnabled(true);
            addCartButton.setBackgroundColor(0xff2b2d3a);
        }

        goodsImgsModel.setImgs(goodsInfo.images);

        titleView.setText(goodsInfo.title);
        goodsNameView.setText(goodsInfo.title);
        subheadView.setText(goodsInfo.info);
        // Shows the price of the model whose id equals defmodel. If no model matches, the price
        // views keep their layout text, and if several match, the last one wins.
        for(GoodsModelInfo info:goodsInfo.models){
            if(info==null||info.id!=goodsInfo.defmodel){
                continue;
            }
            showModelPrice(info,1);
        }

        // The same loaded goods object is handed to the service, selector and guest-service
        // dialogs so they can build their own content.
        serviceDialog.setGoods(goodsInfo, serverItemView);

        imgAdapter.setData(goodsInfo.descimgs);
        imgAdapter.notifyDataSetChanged();

        modelSelector.setGoods(goodsInfo);

        guestServiceDialog.setGoods(goodsInfo);
    }

    /**
     * A single listener for every clickable view, dispatched on view id. It is created as a field
     * initializer, so it already exists when initListener attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.exit) {
                finish();

            } else if (id == R.id.img_top_shop_card) {
                String action = "com.valsario.coin.UI.Activities.Main.ShopCard.ShopCardActivity";
                Intent intent = new Intent(action);
                Router.getInstance().open(GoodsDetailsActivity.this, intent, "");

            } else if (id == R.id.img_top_more_btn) {
                // Fills the confirm dialog with fixed title, message and button texts before
                // showing it.
                moreMenu.setTitleText("复制链接");
                moreMenu.setMessageText("http://www.baidu.com");
                moreMenu.setPositiveText("复制");
                moreMenu.setNegativeText("取消");
                moreMenu.showDialog();
            } else if (id == R.id.ll_goods_server) {
                // Opening a chat with the seller needs loaded goods, a logged-in user and a true
                // im_state flag, checked in that order. It then starts a one-to-one session with
                // goodsInfo.user_id.
                if (goodsInfo == null) {
                    return;
                }
                if (!LoginCheck.check(GoodsDetailsActivity.this)) {
                    return;
                }
                //判断是否登录im
                if(!cfgMgr.getBoolean("im_state",false)) {
                    ToastUtil.showToast(GoodsDetailsActivity.this,R.string.yf_common_im_login_err);
                    return;
                }
                NimUIKit.startP2PSession(GoodsDetailsActivity.this, goodsInfo.user_id);

            } else if (id == R.id.img_service_more) {
                serviceDialog.showDialog();

            } else if (id == R.id.img_price_question) {
                priceTipDialog.showDialog();
            } else if (id == R.id.img_sel_specification_more) {
                // Action types 0, 1 and 2 map to onConfirm's default branch, add-to-cart and
                // buy-now respectively.
                modelSelector.setActionType(0);
                modelSelector.showDialog();

            } else if (id == R.id.tv_add_shop_card) {
                modelSelector.setActionType(1);
                modelSelector.showDialog();

            } else if (id == R.id.tv_pay) {
                modelSelector.setActionType(2);
                modelSelector.showDialog();

            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwards permission results to the guest-service dialog, if it exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // guestServiceDialog is null until initView creates it.
        if (guestServiceDialog != null) {
            guestServiceDialog.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
