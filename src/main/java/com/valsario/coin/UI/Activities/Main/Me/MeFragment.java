/*
 * Builds the "me" tab, which shows the user's profile, wallet amounts, reward totals, order badges
 * and seller entry, and opens other screens from its rows. initData obtains the engine and event
 * services and registers for ten event ids. createView binds the views and sends four requests.
 * onResumed sends the same four requests again whenever the user is not known to be logged out.
 * Each reply arrives through onEvent, which routes it to an update or reset method that writes
 * into the views. Replies for user info, order badges and seller counts are accepted only when
 * their busiId matches the id of the latest request of that kind.
 */
package com.valsario.coin.UI.Activities.Main.Me;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Data.Asset.setting.SettingValues;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Data.UserInfo.UserInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Btn.BtnRedDotNumView;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.Views.Fragment.FragmentCallback;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ImageLoader;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.CommonUtils;
import com.yunfan.base.widget.statusbar.StatusBarUtils;

import java.util.Map;

import org.json.JSONException;

public class MeFragment extends BaseFragment implements EventListener, FragmentCallback {

    private View rootView;

    private ImageView headImage;
    private TextView phoneText;
    private TextView idText;
    private TextView totalAssetsText;

    private TextView totalYbtText;
    private TextView ybtToRmbText;

    private TextView totalKtText;
    private TextView ktToRmbText;

    private BtnRedDotNumView noPayBtn;
    private BtnRedDotNumView shoppingBtn;
    private BtnRedDotNumView shoppedBtn;

    private TextView earningsDateText;
    private TextView earningsNumText;

    private TextView awardDateText;
    private TextView awardNumText;

    /**
     * Its text and the texts of the two fields below are rewritten by updateUserInfo and
     * updateOrderCounts, depending on whether the user is a seller.
     */
    private TextView applySellerText;//申请成为卖家或卖家中心
    private TextView sellerOrderDotText;//卖家红点数
    private TextView applySellerAuxText;//申请成为卖家标题下方的注解

    private EngineManager engineManager;
    private EventManager eventManager;

    /**
     * Written only by updateOrderCounts. It keeps the last non-null seller count map and its arg2
     * total.
     */
    private Map<Integer, Integer> orderCounts;
    private int orderNum;
    /**
     * Each of these busiId fields holds the id of the latest request of its kind and is -1 until
     * one is sent. onEvent compares the user, dot-count and order-count ids with params.busiId to
     * drop replies to older requests. onEvent does not compare the asset and award ids.
     */
    private int userBusiId = -1;
    private int assetBusiId = -1;
    private int awardBusiId = -1;
    private int dotCountBusiId = -1;
    private int orderCountBusiId = -1;
    /**
     * Kept from the last 3080 event so the click handler can pass amounts to the record screen. A
     * null payload sets it back to null, and the handler then sends only the type extra.
     */
    private AssetInfo assetInfo;
    /**
     * Set by updateUserInfo. While it is null, the seller row ignores clicks because the target
     * screen depends on user_type.
     */
    private UserInfo userInfo;

    /**
     * The order-list buttons and the help row return early because they open their target
     * themselves. Every other matched id builds an Intent that is opened after the switch.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = null;

            switch (v.getId()) {

                case R.id.img_head:
                case R.id.tv_iphone_id:
                    intent = new Intent("com.valsario.coin.UI.Activities.Setting.SettingActivity");
                    break;
                case R.id.ll_ybt_area:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.AssetRecord.AssetRecordActivity");
                    // The type extra tells the shared record screen which balance it is showing: 0
                    // for this area and 1 for the kt area below.
                    intent.putExtra("type", 0);
                    if (assetInfo != null) {
                        intent.putExtra("asset_num", assetInfo.totalYbt);
                        intent.putExtra("asset_num_rmb", assetInfo.totalYbtRmb);
                    }
                    break;
                case R.id.ll_kt_area:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.AssetRecord.AssetRecordActivity");
                    intent.putExtra("type", 1);
                    if (assetInfo != null) {
                        intent.putExtra("asset_num", assetInfo.totalKt);
                        intent.putExtra("asset_num_rmb", assetInfo.totalKtRmb);
                    }
                    break;
                case R.id.tv_show_all_order:
                    // The page indexes 0 to 4 follow the order of the order buttons: show-all,
                    // no-pay, shopping, shopped and finished.
                    navigateToOrderList(0);
                    return;
                case R.id.btn_no_pay:
                    navigateToOrderList(1);
                    return;
                case R.id.btn_shopping:
                    navigateToOrderList(2);
                    return;
                case R.id.btn_shopped:
                    navigateToOrderList(3);
                    return;
                case R.id.btn_has_finish:
                    navigateToOrderList(4);
                    return;
                case R.id.btn_after_sale:
                    intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderAfterSale.OrderAfterSaleListActivity");
                    break;

                case R.id.ll_earnings:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Dividend.DividendMeActivity");
                    break;
                case R.id.ll_award:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Award.ValsarioAwardActivity");
                    break;
                case R.id.ll_invite_friend:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Invite.InviteFriendsActivity");
                    break;

                case R.id.ll_regist_business:
                    if (userInfo == null)
                        return;
                    // Uses the same user_type test as updateUserInfo, so the screen this opens
                    // matches the label shown on the row.
                    if (userInfo.user_type == 1) {  // 卖家中心
                        intent = new Intent("com.valsario.coin.UI.Activities.Me.Cooperation.SellerCentreActivity");
                    } else {//申请成为卖家
                        intent = new Intent("com.valsario.coin.UI.Activities.Me.Cooperation.BusinessCooperationActivity");
                    }
                    break;

                case R.id.btn_identity_autu:
                    intent = new Intent("com.valsario.coin.UI.Activities.IdentityAuth.IdentityAuthActivity");
                    break;
                case R.id.btn_help:
                    // The help page is opened as a URL through the router instead of as an Intent.
                    Router.getInstance().openUrl(getContext(), "https://www.shop.example/help", null);
                    return;
                case R.id.btn_connect_we:
                    intent = new Intent("com.valsario.coin.UI.Activities.Me.Cooperation.ConnectWeActivity");
                    break;
                case R.id.btn_setting:
                    intent = new Intent("com.valsario.coin.UI.Activities.Setting.SettingActivity");
                    break;
            }
            // The intent stays null for an id with no case, so such a click does nothing.
            if (intent != null)
                Router.getInstance().open(getContext(), intent, "");
        }
    };

    /**
     * Shared by the five order buttons. The page extra picks the tab the order list opens on.
     */
    private void navigateToOrderList(int page) {
        Intent intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderList.OrderListActivity");
        intent.putExtra("page", page);
        Router.getInstance().open(getContext(), intent, "");
    }

    private void updateUserInfo(EventParams params) {

        // The field is assigned before the null check, so a null payload clears the stored user
        // while leaving the views as they were.
        userInfo = (UserInfo) params.obj;
        if (userInfo == null)
            return;

        ImageLoader.displayAvatar(getContext(), userInfo.avatar, headImage);

        // Shows the username when it is non-empty. Otherwise it shows the phone number in masked
        // form.
        phoneText.setText(CommonUtils.isEmpty(userInfo.username) ?
      ToastUtil.maskPhone(userInfo.tel) : userInfo.username);
        idText.setText(String.format(getString(R.string.yf_my_id_login_user_id), userInfo.user_id));

        // Both branches first hide the seller dot and set the default hint text. For sellers,
        // requestOrderCounts is then sent so that its reply in updateOrderCounts can replace them.
        // Non-sellers never send that request.
        if (userInfo.user_type == 1) {
            applySellerText.setText("卖家中心");
            applySellerAuxText.setText("暂无订单提醒");
            sellerOrderDotText.setVisibility(View.GONE);
            requestOrderCounts();
        } else {
            applySellerText.setText("申请成为卖家");
            applySellerAuxText.setText("发布商品销售");
            sellerOrderDotText.setVisibility(View.GONE);
        }
    }

    private void updateAssets(EventParams params) {

        // A null payload returns before touching the views, so the previous amounts stay on
        // screen.
        assetInfo = (AssetInfo) params.obj;
        if (assetInfo == null)
            return;

        totalAssetsText.setText(AmountFormatter.format(assetInfo.totalRmb));
        totalYbtText.setText(AmountFormatter.format(assetInfo.totalYbt));
        ybtToRmbText.setText(AmountFormatter.format(assetInfo.totalYbtRmb));
        totalKtText.setText(AmountFormatter.format(assetInfo.totalKt));
        ktToRmbText.setText(AmountFormatter.format(assetInfo.totalKtRmb));

    }

    /**
     * Ignores params and writes a formatted zero into the same five views that updateAssets fills.
     * The stored assetInfo is not cleared.
     */
    private void resetAssets(EventParams params) {

        totalAssetsText.setText(AmountFormatter.format(0));
        totalYbtText.setText(AmountFormatter.format(0));
        ybtToRmbText.setText(AmountFormatter.format(0));
        totalKtText.setText(AmountFormatter.format(0));
        ktToRmbText.setText(AmountFormatter.format(0));

    }

    /**
     * Fills the earnings and award amounts from the wallet settings reply. The date views bound
     * next to them are not written here.
     */
    private void updateAwards(EventParams params) {

        SettingValues settingValues = (SettingValues) params.obj;
        if (settingValues == null)
            return;

        awardNumText.setText(AmountFormatter.format(settingValues.totalAward));
        earningsNumText.setText(AmountFormatter.format(settingValues.totalEarnings));

    }

    private void resetAwards(EventParams params) {

        earningsNumText.setText(AmountFormatter.format(0));
        awardNumText.setText(AmountFormatter.format(0));

    }

    /**
     * Keys 1, 2 and 3 map to the no-pay, shopping and shopped badges. A missing key sets that
     * badge to 0, so a stale count is cleared instead of kept.
     */
    private void updateDotCounts(EventParams params) {

        Map<Integer, Integer> data = (Map<Integer, Integer>) params.obj;
        if (data == null)
            return;

        Integer val = data.get(1);
        if (val != null) {
            noPayBtn.setDotNum(val);
        } else {
            noPayBtn.setDotNum(0);
        }

        val = data.get(2);
        if (val != null) {
            shoppingBtn.setDotNum(val);
        } else {
            shoppingBtn.setDotNum(0);
        }

        val = data.get(3);
        if (val != null) {
            shoppedBtn.setDotNum(val);
        } else {
            shoppedBtn.setDotNum(0);
        }

    }

    /**
     * The new id is stored before sending so that onEvent can match the reply. If building the
     * request throws JSONException, nothing is sent, but the field already holds the new id. Only
     * the first object returned by RequestBuilder.build is sent.
     */
    private void requestUserInfo() {
        //向服务器发送请求信息
        try {
            userBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(userBusiId, 260);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {

        }

    }

    /**
     * A null map returns before arg2 is read, so orderNum and the views keep their previous
     * values.
     */
    private void updateOrderCounts(EventParams params) {
        orderCounts = (Map<Integer, Integer>) params.obj;
        if (orderCounts == null) {
            return;
        }
        orderNum = params.arg2;

        Integer paidOrderNum = orderCounts.get(2);
        int paidOrderNumValue = 0;
        if (null != paidOrderNum) {
            paidOrderNumValue = paidOrderNum.intValue();
        }
        // The badge total is arg2 plus the count under key 2. For example, arg2 = 3 and key 2 → 2
        // gives 5, so the dot shows "5" and the hint changes. A total of 0 or less hides the dot.
        int sellerOrderNum = orderNum + paidOrderNumValue;
        if (sellerOrderNum > 0) {
            applySellerAuxText.setText("您有新的订单提醒");
            sellerOrderDotText.setVisibility(View.VISIBLE);
            sellerOrderDotText.setText(sellerOrderNum + "");
        } else {
            applySellerAuxText.setText("暂无订单提醒");
            sellerOrderDotText.setVisibility(View.GONE);
        }
    }

    //请求钱包信息
    private void requestAssetInfo() {

        // Follows the same pattern as requestUserInfo. Because onEvent does not check assetBusiId,
        // any 3080 or 3081 event updates the wallet views, whichever request it answers.
        try {
            assetBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(assetBusiId,
                    465);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {

        }

    }

    //请求钱包设置信息
    private void requestAwardInfo() {

        // Follows the same pattern. Its replies, 3090 and 3091, are also handled without a busiId
        // check.
        try {
            awardBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(awardBusiId,
                    470);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {

        }

    }

    //请求订单中心的订单红点
    private void requestDotCounts() {

        // Its reply, event 3240, is accepted only while dotCountBusiId still equals the reply's
        // busiId. A newer request therefore makes older replies be ignored.
        try {
            dotCountBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(dotCountBusiId,
                    580);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {

        }

    }

    //请求作为卖家订单中心的已付款订单数
    private void requestOrderCounts() {

        // Sent only from the seller branch of updateUserInfo. Its reply, event 3250, is matched
        // against orderCountBusiId.
        try {
            orderCountBusiId = engineManager.nextRequestId();
            org.json.JSONObject[] requests = RequestBuilder.build(orderCountBusiId,
                    590);
            engineManager.sendRequest(requests[0].toString());
        } catch (JSONException e) {

        }

    }

    @Override
    protected View createView(LayoutInflater inflater) {

        // Inflates without a parent. Every view field is then bound before the requests at the end
        // are sent, because their replies write into these fields.
        rootView = inflater.inflate(R.layout.fragment_me, null);

        headImage = (ImageView) rootView.findViewById(R.id.img_head);

        phoneText = (TextView) rootView.findViewById(R.id.tv_iphone_id);
        idText = (TextView) rootView.findViewById(R.id.tv_id_login_record);

        totalAssetsText = (TextView) rootView.findViewById(R.id.tv_totall_assets);
        // The number typeface is applied to each amount view, including the unit labels, which are
        // looked up directly without being stored.
        ToastUtil.setNumberTypeface(getContext(), totalAssetsText);

        totalYbtText = (TextView) rootView.findViewById(R.id.tv_totall_ybt);
        ybtToRmbText = (TextView) rootView.findViewById(R.id.tv_ybt_to_rmb);

        ToastUtil.setNumberTypeface(getContext(), totalYbtText);
        ToastUtil.setNumberTypeface(getContext(), rootView.findViewById(R.id.tv_total_ybt_unit));
        ToastUtil.setNumberTypeface(getContext(), ybtToRmbText);

        totalKtText = (TextView) rootView.findViewById(R.id.tv_totall_kt);
        ktToRmbText = (TextView) rootView.findViewById(R.id.tv_kt_to_rmb);

        ToastUtil.setNumberTypeface(getContext(), totalKtText);
        ToastUtil.setNumberTypeface(getContext(), rootView.findViewById(R.id.tv_total_kt_unit));
        ToastUtil.setNumberTypeface(getContext(), ktToRmbText);

        earningsDateText = (TextView) rootView.findViewById(R.id.tv_earnings_date);
        earningsNumText = (TextView) rootView.findViewById(R.id.tv_earnings_num);

        awardDateText = (TextView) rootView.findViewById(R.id.tv_valsario_award_date);
        awardNumText = (TextView) rootView.findViewById(R.id.tv_valsario_award_num);

        ToastUtil.setNumberTypeface(getContext(), rootView.findViewById(R.id.tv_totall_kt));
        ToastUtil.setNumberTypeface(getContext(), earningsNumText);
        ToastUtil.setNumberTypeface(getContext(), awardNumText);

        noPayBtn = (BtnRedDotNumView) rootView.findViewById(R.id.btn_no_pay);
        shoppingBtn = (BtnRedDotNumView) rootView.findViewById(R.id.btn_shopping);
        shoppedBtn = (BtnRedDotNumView) rootView.findViewById(R.id.btn_shopped);

        applySellerText = (TextView) rootView.findViewById(R.id.tv_apply_seller);
        sellerOrderDotText = (TextView) rootView.findViewById(R.id.tv_seller_order_state_cout_dot);
        applySellerAuxText = (TextView) rootView.findViewById(R.id.tv_apply_seller_aux);

        // These requests use engineManager, which initData assigns. They rely on
        // initData having run before createView.
        requestUserInfo();
        requestAssetInfo();
        requestAwardInfo();
        requestDotCounts();

        return rootView;
    }

    /**
     * Obtains both services here before any request is sent. Each register call here has a
     * matching unregister in unregisterEvents.
     */
    @Override
    protected void initData() {

        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");

        // The ids are registered in pairs. onEvent handles both members of the 1070, 3080 and 3090
        // pairs, but only the first member of the 3240 and 3250 pairs.
        eventManager.register(1070, this);
        eventManager.register(1071, this);

        eventManager.register(3080, this);
        eventManager.register(3081, this);

        eventManager.register(3090, this);
        eventManager.register(3091, this);

        eventManager.register(3240, this);
        eventManager.register(3241, this);

        eventManager.register(3250, this);
        eventManager.register(3251, this);

    }

    @Override
    public void onEvent(int eventId, EventParams params) {

        // Events 3241 and 3251 are registered but have no case here, so they reach default and are
        // ignored.
        switch (eventId) {
            // 用户信息
            case 1070:

                if (params.busiId != userBusiId)
                    break;
                updateUserInfo(params);
                break;
            // Takes the same path as 1070, including the busiId check. Its payload goes through
            // updateUserInfo's null handling.
            case 1071:

                if (params.busiId != userBusiId)
                    break;
                updateUserInfo(params);
                break;

            // 钱包信息
            case 3080:
                updateAssets(params);
                break;
            case 3081:
                // Wallet failures and resets zero the amounts instead of leaving stale values on
                // screen.
                resetAssets(params);
                break;

            // 钱包设置信息
            case 3090:
                updateAwards(params);
                break;
            case 3091:
                resetAwards(params);
                break;

            case 3240://状态：1待付款， 2待发货，3待收货
                if (dotCountBusiId == params.busiId)
                    updateDotCounts(params);
                break;

            // 卖家订单数
            case 3250:
                if (orderCountBusiId == params.busiId)
                    updateOrderCounts(params);
                break;

            default:
                break;
        }

    }

    @Override
    protected void bindListeners() {

        // The targets here must match the cases in clickListener. Any clicked view whose id has no
        // case opens nothing.
        rootView.findViewById(R.id.img_head).setOnClickListener(clickListener);
        rootView.findViewById(R.id.tv_iphone_id).setOnClickListener(clickListener);

        rootView.findViewById(R.id.ll_ybt_area).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_kt_area).setOnClickListener(clickListener);

        rootView.findViewById(R.id.tv_show_all_order).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_no_pay).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_shopping).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_shopped).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_has_finish).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_after_sale).setOnClickListener(clickListener);

        rootView.findViewById(R.id.ll_earnings).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_award).setOnClickListener(clickListener);
        rootView.findViewById(R.id.ll_invite_friend).setOnClickListener(clickListener);

        rootView.findViewById(R.id.ll_regist_business).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_identity_autu).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_help).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_connect_we).setOnClickListener(clickListener);
        rootView.findViewById(R.id.btn_setting).setOnClickListener(clickListener);
        // Registers this fragment as the callback. Its onCallback is empty.
        setFragmentCallback(this);

    }

    @Override
    protected void unregisterEvents() {

        eventManager.unregister(1070, this);
        eventManager.unregister(1071, this);

        eventManager.unregister(3080, this);
        eventManager.unregister(3081, this);

        eventManager.unregister(3090, this);
        eventManager.unregister(3091, this);

        eventManager.unregister(3240, this);
        eventManager.unregister(3241, this);

        eventManager.unregister(3250, this);
        eventManager.unregister(3251, this);

    }

    @Override
    public void onCallback() {

    }

    @Override
    public void onResumed() {
        super.onResumed();
        // The early return happens only when the login info exists and reports logged out. If
        // getManager returns null, the four requests are still sent.
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        if (loginInfo != null && !loginInfo.isLogin())
            return;

        // Each call issues a fresh request id, so replies to requests sent before this resume no
        // longer match the user and dot-count ids and are dropped.
        requestUserInfo();
        requestAssetInfo();
        requestAwardInfo();
        requestDotCounts();

        // Placed after the early return, so a logged-out resume leaves the status bar mode
        // unchanged.
        StatusBarUtils.setLightMode(getActivity(), false);
    }

    @Override
    public void onPaused() {

        super.onPaused();
    }

}
