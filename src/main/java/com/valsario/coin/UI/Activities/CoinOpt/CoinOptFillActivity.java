/*
 * Shows the deposit address for the coin type given by fill_type as text and as a QR code, lets
 * the user copy it, and for type 1 offers a buy button that opens a URL built from a returned
 * token. initView sends the address request right after setting up the views. onEvent matches
 * replies by busiId: 3150 and 3151 answer the address request, and 3310 and 3311 answer the
 * buy-token request. initData registers the four event ids and release removes the same four. The
 * toolbar's right button opens the record screen on its first page.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.util.QrCodeHelper;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.DensityUtils;

import org.json.JSONException;

/**
 * 充币
 */
public class CoinOptFillActivity extends BaseCustomToolBarActivity implements EventListener {
    private EngineManager engineManager;
    private EventManager eventManager;

    private ModelViewCoinOptAsset assetView;
    private ImageView qrCodeView;
    private TextView addressTitleView;
    private TextView addressView;

    /**
     * Stays null until a 3150 reply carries a string, and the copy button does nothing before
     * then.
     */
    private String address;
    private String buyToken;
    /**
     * A value of 0 or 1 picks the address title and whether the buy button shows. Any other value
     * leaves both as the layout defines them.
     */
    private int fillType = 0;
    /**
     * Each request id starts at -1 and is set just before its request is sent.
     */
    private int fillRequestId = -1;
    private int buyRequestId = -1;
    private int pendingId = -1;

    private View.OnClickListener copyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_coin_fill_copy_link:
                    if (address == null) return;

                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    if (cmb != null) {
                        // The clip has a null label, and the toast appears only when the clipboard
                        // service was available.
                        cmb.setPrimaryClip(ClipData.newPlainText(null, address));
                        ToastUtil.showToast(CoinOptFillActivity.this, "已复制");
                    }
                    break;
                case R.id.tv_kt_buy_by_off_site:
                    requestBuyToken();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        fillType = getIntent().getIntExtra("fill_type", fillType);
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        eventManager.register(3150, this);
        eventManager.register(3151, this);
        eventManager.register(3310, this);
        eventManager.register(3311, this);
    }

    @Override
    public void onEvent(int eventType, EventParams params) {
        switch (eventType) {
            case 3150:
                if (fillRequestId == params.busiId) {
                    showAddress(params);
                }
                break;
            case 3151:
                if (fillRequestId == params.busiId) {
                    ToastUtil.showError(this, params.arg1);
                }
                break;
            case 3310:
                if (buyRequestId == params.busiId) {
                    // requestBuyToken showed loadingDialog, and either buy reply dismisses it.
                    loadingDialog.dismiss();
                    // params.obj is cast to String, and the token is appended to the query string
                    // of the opened URL.
                    buyToken = (String) params.obj;
                    Router.getInstance().openUrl(this, "https://coinhot.io/valsario/buy/?token=" + buyToken,
                            null);
                }
                break;
            case 3311:
                if (buyRequestId == params.busiId) {
                    loadingDialog.dismiss();
                    ToastUtil.showError(this, params.arg1);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setRightButtonVisible(true);
        setRightButtonText("记录");
        assetView = (ModelViewCoinOptAsset) findViewById(R.id.model_view_coin_opt_asset);
        assetView.setCoinType(fillType);
        qrCodeView = (ImageView) findViewById(R.id.img_qr_code);
        addressTitleView = (TextView) findViewById(R.id.tv_address_title);
        addressView = (TextView) findViewById(R.id.tv_address);

        // For example, fillType 1 titles the address for KT and shows the off-site buy button,
        // while 0 hides that button.
        switch (fillType) {
            case 0:
                addressTitleView.setText("YBT充币地址");
                findViewById(R.id.tv_kt_buy_by_off_site).setVisibility(View.GONE);
                break;
            case 1:
                addressTitleView.setText("KT充币地址");
                findViewById(R.id.tv_kt_buy_by_off_site).setVisibility(View.VISIBLE);
                break;
        }

        // Sent from initView, so the views that showAddress fills are already found before any
        // reply arrives.
        requestFillAddress();
    }

    @Override
    protected void release() {
        // Besides the four events, the asset view's own listeners are removed here.
        assetView.unregisterListeners();
        eventManager.unregister(3150, this);
        eventManager.unregister(3151, this);
        eventManager.unregister(3310, this);
        eventManager.unregister(3311, this);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_coin_fill, null);
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.tv_coin_fill_copy_link).setOnClickListener(copyClickListener);
        findViewById(R.id.tv_kt_buy_by_off_site).setOnClickListener(copyClickListener);
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        // The record screen is opened through Router by an action string, not by class.
        Intent intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt" +
                ".CoinOptRecordActivity");
        intent.putExtra("coin_type", fillType);
        // opt_type 0 selects the first page of the record screen, whose first fragment uses opt
        // type 1.
        intent.putExtra("opt_type", 0);
        Router.getInstance().open(this, intent, "");
    }

    /**
     * A null obj still overwrites address before the return, which clears any earlier address for
     * copying.
     */
    private void showAddress(EventParams params) {
        address = (String) params.obj;
        if (address == null) {
            return;
        }
        addressView.setText(address);
        // 114 dp converted to pixels gives both the width and the height, so the QR bitmap is
        // square.
        int size = DensityUtils.dp2px(this, 114.0F);
        Bitmap bitmap = QrCodeHelper.createQrCode(address, size, size);
        qrCodeView.setImageBitmap(bitmap);
    }

    public void requestFillAddress() {
        try {
            fillRequestId = engineManager.nextRequestId();
            org.json.JSONObject[] body =
                    RequestBuilder.build(fillRequestId, 495);
            body[1].put("type", fillType);
            engineManager.sendRequest(body[0].toString());
        } catch (JSONException e) {
        }
    }

    public void requestBuyToken() {
        // Dismissed in onEvent when a 3310 or 3311 event with this request id arrives.
        loadingDialog.show();
        try {
            buyRequestId = engineManager.nextRequestId();
            org.json.JSONObject[] body =
                    RequestBuilder.build(buyRequestId, 640);
            // Unlike the address request, nothing is added to body[1] before sending.
            engineManager.sendRequest(body[0].toString());
        } catch (JSONException e) {
        }
    }
}
