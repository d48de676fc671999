/*
 * Shows the user's total, usable, frozen and locked balance for one coin. It also passes each
 * fetched AssetInfo to an optional AssetUpdateListener. Building the view registers it for the
 * asset result events and sends the asset request right away. Because of that, the response is
 * drawn using whatever coinType is set when it arrives, and setCoinType only changes titles and
 * layout. The owner has to call unregisterListeners, because the view never removes its own event
 * registration.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.DensityUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ModelViewCoinOptAsset extends RelativeLayout implements EventListener {

    private EventManager eventManager;
    private EngineManager engineManager;

    private TextView totalCurrencyTitle, usableTitle, freezeTitle, lockTitle;
    private TextView totalCurrencyValue, usableValue, freezeValue, lockValue;
    private LinearLayout infoArea, lockArea;
    /**
     * This is the id of the pending asset request. Events whose busiId differs are ignored.
     */
    private int busiId = -1;
    private int coinType = 0;   // 0 为YBT 1为KT

    private Context context;
    private AssetInfo assetInfo;

    public interface AssetUpdateListener {
        void onAssetUpdated(AssetInfo assetInfo);
    }

    private AssetUpdateListener callback;

    public ModelViewCoinOptAsset(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ModelViewCoinOptAsset(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ModelViewCoinOptAsset(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        this.context = context;
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        eventManager.register(3080, this);
        eventManager.register(3081, this);

        // The layout has to be inflated before the findViewById calls below. The request is sent
        // last, after all the fields exist.
        View.inflate(context, R.layout.model_coin_opt_asset, this);
        infoArea = (LinearLayout) findViewById(R.id.ll_info_area);
        lockArea = (LinearLayout) findViewById(R.id.ll_lock_area);
        totalCurrencyTitle = (TextView) findViewById(R.id.tv_coin_fill_total_currency_title);
        usableTitle = (TextView) findViewById(R.id.tv_coin_fill_usable_title);
        freezeTitle = (TextView) findViewById(R.id.tv_coin_fill_freeze_title);
        lockTitle = (TextView) findViewById(R.id.tv_coin_fill_lock_title);
        totalCurrencyValue = (TextView) findViewById(R.id.tv_coin_fill_total_currency);
        usableValue = (TextView) findViewById(R.id.tv_coin_fill_usable);
        freezeValue = (TextView) findViewById(R.id.tv_coin_fill_freeze);
        lockValue = (TextView) findViewById(R.id.tv_coin_fill_lock);

        ToastUtil.setNumberTypeface(this.context, totalCurrencyValue);
        ToastUtil.setNumberTypeface(this.context, usableValue);
        ToastUtil.setNumberTypeface(this.context, freezeValue);
        ToastUtil.setNumberTypeface(this.context, lockValue);

        requestAsset();
    }

    private void updateAsset(EventParams args) {
        assetInfo = (AssetInfo) args.obj;
        if (assetInfo == null) {
            return;
        }
        // The callback gets the AssetInfo before the text is updated. A callback set after the
        // response arrived is not called until the next response.
        if (callback != null) {
            callback.onAssetUpdated(assetInfo);
        }

        switch (coinType) {
            case 0:
                // Each balance goes through AmountFormatter before it is displayed.
                totalCurrencyValue.setText(AmountFormatter.format(assetInfo.totalYbt));
                usableValue.setText(AmountFormatter.format(assetInfo.normalYbt));
                freezeValue.setText(AmountFormatter.format(assetInfo.freezeYbt));
                lockValue.setText(AmountFormatter.format(assetInfo.lockYbt));
                break;
            case 1:
                totalCurrencyValue.setText(AmountFormatter.format(assetInfo.totalKt));
                usableValue.setText(AmountFormatter.format(assetInfo.normalKt));
                freezeValue.setText(AmountFormatter.format(assetInfo.freezeKt));
                break;
            default:
                break;
        }
    }

    /**
     * The request carries no parameters, so the same asset info serves either coin type. If
     * building it fails, busiId is still the new id, but nothing is sent and no event arrives.
     */
    private void requestAsset() {
        try {
            busiId = engineManager.nextRequestId();
            JSONObject[] jsons = RequestBuilder.build(busiId, 465);
            engineManager.sendRequest(jsons[0].toString());
        } catch (JSONException e) {
        }
    }

    public void unregisterListeners() {
        eventManager.unregister(3080, this);
        eventManager.unregister(3081, this);
    }

    @Override
    public void onEvent(int eventId, EventParams args) {
        switch (eventId) {
            case 3080:
                if (args.busiId != busiId) {
                    return;
                }
                updateAsset(args);
                break;
            case 3081:
                if (args.busiId != busiId) {
                    return;
                }
                updateAsset(args);
                break;
        }
    }

    /**
     * This stays null until a response with a non-null payload has been handled.
     */
    public AssetInfo getAssetInfo() {
        return assetInfo;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;

        ViewGroup.LayoutParams layoutParams;
        switch (this.coinType) {
            case 0:
                totalCurrencyTitle.setText("总量YBT");
                usableTitle.setText("可用YBT");
                freezeTitle.setText("被冻结YBT");
                lockTitle.setText("锁定YBT");
                lockArea.setVisibility(VISIBLE);
                layoutParams = infoArea.getLayoutParams();
                // The available width is the screen width minus 48dp. The YBT info area is then
                // made four thirds of that width. For example, on a 1080px screen where 48dp is
                // 144px, 936 / 3 * 4 gives 1248px. The integer division happens before the
                // multiplication, so any remainder is lost.
                int layoutWidth = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 48.0F);
                layoutParams.width = layoutWidth / 3 * 4;
                infoArea.setLayoutParams(layoutParams);
                break;
            case 1:
                totalCurrencyTitle.setText("总量KT");
                usableTitle.setText("可用KT");
                freezeTitle.setText("被冻结KT");
                lockTitle.setText("锁定KT");
                // KT has no locked balance shown, so the lock column is hidden and the area fits
                // exactly the available width.
                lockArea.setVisibility(GONE);
                layoutParams = infoArea.getLayoutParams();
                layoutParams.width = DensityUtils.getScreenWidth(context) - DensityUtils.dp2px(context, 48.0F);
                infoArea.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
    }

    public void setCallback(AssetUpdateListener callback) {
        this.callback = callback;
    }
}
