/*
 * Starts the off-site withdrawal flow. The user either asks for a withdrawal address or asks for a
 * seller token. Each request is sent through the engine manager, and the answer arrives as a
 * success or failure event that is handled only if its busiId matches the request id stored for
 * that action. A received address opens the withdrawal screen with that address. A received token
 * opens the sell page in a browser view. When no address is available, the flow falls back to
 * requesting a seller token. The loading dialog is shown on every request and dismissed on each
 * matching response.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class OffSiteExtractActivity extends BaseCustomToolBarActivity implements EventListener {

    private EngineManager engineManager;
    private EventManager eventManager;

    /**
     * There is a separate id for each request, so the answers to the two requests are never mixed
     * up even if both are in flight.
     */
    private int extractRequestId = -1;
    private int sellerRequestId = -1;

    private String hotCoinAddress, sellerToken;

    @Override
    protected void initData() {
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        eventManager.register(3310, this);
        eventManager.register(3311, this);
        eventManager.register(3320, this);
        eventManager.register(3321, this);
    }

    @Override
    public void onEvent(int eventId, EventParams args) {
        switch (eventId) {
            case 3310:
                if (sellerRequestId == args.busiId) {
                    loadingDialog.dismiss();
                    // The token is appended unencoded as the query parameter of the sell-page URL.
                    sellerToken = (String) args.obj;
                    Router.getInstance().openUrl(this, "https://coinhot.io/valsario/sell/?token=" + sellerToken, null);
                }
                break;
            case 3311:
                if (sellerRequestId == args.busiId) {
                    loadingDialog.dismiss();
                    ToastUtil.showError(this, args.arg1);
                }
                break;
            case 3320:
                if (extractRequestId == args.busiId) {
                    loadingDialog.dismiss();
                    hotCoinAddress = (String) args.obj;
                    // The withdrawal screen is opened with fixed extract_type and channel values
                    // of 1 and the address just received.
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptExtractActivity");
                    intent.putExtra("extract_type", 1);
                    intent.putExtra("channel", 1);
                    intent.putExtra("hot_coin_address", hotCoinAddress);
                    Router.getInstance().open(this, intent, "");
                }
                break;
            case 3321:
                if (extractRequestId == args.busiId) {
                    loadingDialog.dismiss();
                    // without an extract address, fall back to the sell page
                    if (args.arg1 == 604) {
                        // The loading dialog was dismissed just above, and requestSellerToken
                        // shows it again for the new request.
                        requestSellerToken();
                    } else {
                        ToastUtil.showError(this, args.arg1);
                    }
                }
                break;
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_hot_coin_extract:
                    requestExtractAddress();
                    break;
                case R.id.tv_hot_coin_seller:
                    requestSellerToken();
                    break;
            }
        }
    };

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.tv_hot_coin_extract).setOnClickListener(clickListener);
        findViewById(R.id.tv_hot_coin_seller).setOnClickListener(clickListener);
    }

    @Override
    protected void release() {
        // This removes the same four registrations made in initData, so this activity stops
        // receiving events after release.
        eventManager.unregister(3310, this);
        eventManager.unregister(3311, this);
        eventManager.unregister(3320, this);
        eventManager.unregister(3321, this);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_off_site_extract, null);
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    public void requestSellerToken() {
        // The dialog stays up until a matching success or failure event dismisses it.
        loadingDialog.show();
        try {
            sellerRequestId = engineManager.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(sellerRequestId, 640);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
        }
    }

    public void requestExtractAddress() {
        loadingDialog.show();
        try {
            // A new id here means a response to any earlier address request no longer matches and
            // is ignored.
            extractRequestId = engineManager.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(extractRequestId, 650);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
        }
    }


}
