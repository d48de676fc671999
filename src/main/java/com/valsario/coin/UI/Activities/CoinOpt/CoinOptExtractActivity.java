/*
 * Runs a screen for withdrawing one of two coin kinds (extractType 0 or 1) either to an address
 * the user picks from a saved list (channel 0) or to a fixed address handed in through the intent
 * (channel 1). Every server exchange goes out through EngineManager.sendRequest as a JSON string.
 * Each reply comes back as an event to onEvent, which matches its busiId against the request id
 * kept in a field, so only the newest request of each kind is acted on. Choosing an address
 * triggers a fee request, and the fee reply fills extractLimit. The amount watchers,
 * refreshAmounts, updateSubmitButton and submitExtract all read extractLimit and feeLoaded to work
 * out limits, fees and the amount that arrives.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.order.OrderSummary;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Data.Login.LoginUserInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.Views.statusbar.StatusBarUtil;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.CommonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers as an EventListener for eleven event ids in initData and drops the same eleven in
 * release, so the two lists must be changed together.
 */
public class CoinOptExtractActivity extends BaseCustomToolBarActivity implements EventListener {
    private TextView addressText;
    private CoinOptExtractSelAddressDialog addressPicker;
    private CoinAddressInfo selectedAddress;
    private ModelViewCoinOptAsset assetView;

    private EditText amountEdit;
    private Button amountEraseButton;
    private TextView limitText;
    private TextView chargeText;
    private TextView amountText;

    private EditText passwordEdit;
    private Button passwordEraseButton;
    private CheckBox plainTextCheckBox;

    private EditText codeEdit;
    private Button codeEraseButton;
    private TextView verifyButton;

    /**
     * Each request id starts at -1 and is replaced by engineManager.nextRequestId() whenever that
     * request is sent. onEvent compares incoming busiIds against these fields, so a reply to an
     * older request of the same kind is ignored.
     */
    private int countdownRequestId = -1;
    private int verifyCodeRequestId = -1;
    private int addressListRequestId = -1;
    private int feeRequestId = -1;
    private int submitRequestId = -1;
    private int saveAddressRequestId = -1;
    private boolean verifyCountingDown = false;

    private EventManager eventManager;
    private EngineManager engineManager;
    private LoginInfo loginManager;
    /**
     * Selects the coin kind: 0 adds a "(YBT)" suffix to labels and uses normalYbt as the balance,
     * 1 adds "(KT)" and uses normalKt.
     */
    private int extractType = 0;
    /**
     * 0 means the address comes from the user's saved list, 1 means the fixed hotCoinAddress from
     * the intent is used.
     */
    private int channel = 0;
    private String hotCoinAddress = "";

    /**
     * Limits and fee rule from the latest fee reply. It is null while no fee reply has arrived and
     * again right after each new fee request is sent.
     */
    private OrderSummary extractLimit;
    /**
     * True only between a successful fee reply and the next fee request or failure. refreshAmounts
     * and submitExtract check it before showing or trusting the fee.
     */
    private boolean feeLoaded = false;

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_coin_extract, null);
    }

    @Override
    protected void initData() {
        // The current field values serve as the defaults, so a missing extra leaves type 0 and
        // channel 0.
        extractType = getIntent().getIntExtra("extract_type", extractType);
        channel = getIntent().getIntExtra("channel", channel);
        // getStringExtra returns null when the extra is absent, which replaces the empty-string
        // initial value.
        hotCoinAddress = getIntent().getStringExtra("hot_coin_address");

        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        loginManager = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");

        // Registration happens here, before any request can be sent, so replies to the requests
        // sent from initView are not missed.
        eventManager.register(2080, this);
        eventManager.register(2081, this);
        eventManager.register(1003, this);
        eventManager.register(1002, this);
        eventManager.register(3, this);
        eventManager.register(2082, this);
        eventManager.register(2083, this);
        eventManager.register(3160, this);
        eventManager.register(3161, this);
        eventManager.register(3170, this);
        eventManager.register(3171, this);
    }

    @Override
    protected void initView() {
        super.initView();
        //导航栏标题
        setRightButtonVisible(true);
        setRightButtonText("记录");
        StatusBarUtil.setStatusBar(this);
        addressPicker = new CoinOptExtractSelAddressDialog(this);
        addressPicker.setCoinType(extractType);

        addressText = findViewById(R.id.tv_coin_extract_address);
        assetView = findViewById(R.id.model_view_coin_opt_asset);

        amountEdit = findViewById(R.id.et_set_coin_extract_num);
        amountEraseButton = findViewById(R.id.erasure_coin_extract_num);
        limitText = findViewById(R.id.tv_extract_limit);
        chargeText = findViewById(R.id.tv_extract_charge);
        amountText = findViewById(R.id.tv_extract_num);
        TextView limitNameText = findViewById(R.id.tv_extract_limit_name);
        TextView chargeNameText = findViewById(R.id.tv_extract_charge_name);
        TextView amountNameText = findViewById(R.id.tv_extract_num_name);
        switch (extractType) {
            case 0:
                // Appends the coin unit to the layout's label text. Any other extractType leaves
                // the labels unchanged.
                limitNameText.setText(limitNameText.getText().toString() + "(YBT)");
                chargeNameText.setText(chargeNameText.getText().toString() + "(YBT)");
                amountNameText.setText(amountNameText.getText().toString() + "(YBT)");
                break;
            case 1:
                limitNameText.setText(limitNameText.getText().toString() + "(KT)");
                chargeNameText.setText(chargeNameText.getText().toString() + "(KT)");
                amountNameText.setText(amountNameText.getText().toString() + "(KT)");
                break;
        }

        passwordEdit = findViewById(R.id.et_set_coin_extract_password);
        passwordEraseButton = findViewById(R.id.erasure_coin_extract_password);
        plainTextCheckBox = findViewById(R.id.cb_password_plain_text);
        plainTextCheckBox.setOnCheckedChangeListener(plainTextListener);

        codeEdit = findViewById(R.id.et_set_coin_extract_code);
        codeEraseButton = findViewById(R.id.erasure_coin_extract_code);
        verifyButton = findViewById(R.id.tv_get_verification);

        // The hint shows only the tail of the logged-in mobile number. It stays unchanged when no
        // login info is available.
        LoginUserInfo loginInfo = loginManager.getLoginInfo();
        if (loginInfo != null) {
            codeEdit.setHint("发送至尾号" + ToastUtil.getPhoneTail(loginInfo.mobile));
        }

        assetView.setCoinType(extractType);

        // The two channels start different flows. Channel 0 asks for the saved address list, and
        // its reply chooses an address and then requests the fee. Channel 1 has no address choice,
        // so it hides the add-address entry and asks for the fee on the fixed address straight
        // away.
        switch (channel) {
            case 0:
                findViewById(R.id.tv_extract_title).setVisibility(View.GONE);
                switch (extractType) {
                    case 0:
                        findViewById(R.id.tv_kt_seller_by_off_site).setVisibility(View.GONE);
                        break;
                    case 1:
                        findViewById(R.id.tv_kt_seller_by_off_site).setVisibility(View.VISIBLE);
                        break;
                }
                requestAddresses();
                break;
            case 1:
                findViewById(R.id.tv_extract_title).setVisibility(View.VISIBLE);
                findViewById(R.id.tv_kt_seller_by_off_site).setVisibility(View.GONE);
                findViewById(R.id.tv_add_address).setVisibility(View.GONE);
                addressText.setText(hotCoinAddress);
                requestFee(hotCoinAddress);
                break;
        }
    }

    /**
     * Toggles the password field between visible text (HideReturnsTransformationMethod) and masked
     * text. The box label flips to the opposite action.
     */
    private CompoundButton.OnCheckedChangeListener plainTextListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            switch (compoundButton.getId()) {
                case R.id.cb_password_plain_text:
                    // Gives focus back to the password field so the cursor placement below takes
                    // effect there.
                    passwordEdit.requestFocus();
                    if (isChecked) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    // 切换后将EditText光标置于末尾
                    passwordEdit.setSelection(passwordEdit.getText().length());
                    plainTextCheckBox.setText(getString(isChecked ? R.string.yf_common_hide : R.string.yf_common_show));
                    break;
            }
        }
    };

    @Override
    protected void release() {
        // The ids must match those registered in initData, or this activity keeps receiving events
        // after release.
        eventManager.unregister(2080, this);
        eventManager.unregister(2081, this);
        eventManager.unregister(1003, this);
        eventManager.unregister(1002, this);
        eventManager.unregister(3, this);
        eventManager.unregister(2082, this);
        eventManager.unregister(2083, this);
        eventManager.unregister(3160, this);
        eventManager.unregister(3161, this);
        eventManager.unregister(3170, this);
        eventManager.unregister(3171, this);

        // The asset view registers listeners of its own, which are released here as well.
        assetView.unregisterListeners();
    }

    @Override
    protected void initListener() {
        super.initListener();
        findViewById(R.id.tv_add_address).setOnClickListener(clickListener);
        findViewById(R.id.btn_finish).setOnClickListener(clickListener);
        findViewById(R.id.tv_kt_seller_by_off_site).setOnClickListener(clickListener);

        // Picking an address in the dialog stores it, shows it, saves it to the server and then
        // asks for the fee on that address. Null selections are ignored.
        addressPicker.setCallback(new CoinOptExtractSelAddressDialog.AddressSelectListener() {
            @Override
            public void onAddressSelected(CoinAddressInfo address) {
                if (address != null) {
                    selectedAddress = address;
                    showSelectedAddress(selectedAddress);
                    saveAddress(address);
                    requestFee(selectedAddress.addressLink);
                }
            }
        });

        // One watcher class serves all three fields. It decides what to do by comparing the
        // EditText it was built with.
        amountEdit.addTextChangedListener(new InputTextWatcher(amountEdit));
        amountEdit.setOnFocusChangeListener(focusListener);
        amountEraseButton.setOnClickListener(clickListener);

        passwordEdit.addTextChangedListener(new InputTextWatcher(passwordEdit));
        passwordEdit.setOnFocusChangeListener(focusListener);
        passwordEraseButton.setOnClickListener(clickListener);

        codeEdit.addTextChangedListener(new InputTextWatcher(codeEdit));
        codeEdit.setOnFocusChangeListener(focusListener);
        verifyButton.setOnClickListener(clickListener);
        codeEraseButton.setOnClickListener(clickListener);

        chargeText.setOnClickListener(clickListener);

        // Each balance update from the asset view recomputes the limit and received-amount labels.
        assetView.setCallback(new ModelViewCoinOptAsset.AssetUpdateListener() {
            @Override
            public void onAssetUpdated(AssetInfo assetInfo) {
                refreshAmounts();
            }
        });
    }

    /**
     * An erase button is shown only while its field has focus and holds text, and it is hidden
     * whenever the field loses focus.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            switch (view.getId()) {
                case R.id.et_set_coin_extract_num:
                    if (hasFocus) {
                        if (!amountEdit.getText().toString().isEmpty()) {
                            amountEraseButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        amountEraseButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_set_coin_extract_password:
                    if (hasFocus) {
                        if (!passwordEdit.getText().toString().isEmpty()) {
                            passwordEraseButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        passwordEraseButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_set_coin_extract_code:
                    if (hasFocus) {
                        if (!codeEdit.getText().toString().isEmpty()) {
                            codeEraseButton.setVisibility(View.VISIBLE);
                        }
                    } else {
                        codeEraseButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on view id because one listener is shared by the add-address link, the
            // off-site link, submit, the three erase buttons, the verify button and the fee text.
            switch (view.getId()) {
                case R.id.tv_add_address:
                    addressPicker.showDialog();
                    break;
                case R.id.tv_kt_seller_by_off_site:
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.OffSiteExtractActivity");
                    Router.getInstance().open(CoinOptExtractActivity.this, intent, "");
                    break;
                case R.id.btn_finish:
                    submitExtract();
                    break;
                case R.id.erasure_coin_extract_num:
                    amountEdit.setText("");
                    amountEraseButton.setVisibility(View.GONE);
                    break;
                case R.id.erasure_coin_extract_password:
                    passwordEdit.setText("");
                    passwordEraseButton.setVisibility(View.GONE);
                    break;
                case R.id.erasure_coin_extract_code:
                    codeEdit.setText("");
                    codeEraseButton.setVisibility(View.GONE);
                    break;
                case R.id.tv_get_verification:
                    // Disabled right away so repeated taps cannot send more code requests. Event
                    // 1002 (failure) or the end of the countdown enables it again.
                    verifyButton.setEnabled(false);
                    requestVerifyCode();
                    break;
                case R.id.tv_extract_charge:
                    // The fee text also works as a retry control once onFeeFailed has set its
                    // retry prompt. In channel 0 nothing happens until an address has been chosen.
                    if (channel == 1) {
                        requestFee(hotCoinAddress);
                    } else {
                        if (selectedAddress == null) return;
                        requestFee(selectedAddress.addressLink);
                    }
                    break;
            }
        }
    };

    /**
     * Text watcher tied to one EditText. It trims the amount to four decimals and keeps the
     * erase-button visibility, the amounts and the submit button up to date.
     */
    private class InputTextWatcher implements TextWatcher {
        private EditText editText;
        InputTextWatcher(EditText editPreText) {
            editText = editPreText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 数量最多保留小数点后4位
            String str = s.toString();
            // index marks the position of the fourth decimal digit. For "1.23456", indexOf(".") is
            // 1 and index is 5, so the length 7 exceeds 6 and the text becomes substring(0, 6) =
            // "1.2345".
            int index = 0;
            if (str.contains(".")) {
                index = str.indexOf(".") + 4;
            } else {
                index = s.toString().length();
            }
            if (editText == amountEdit && str.length() > (index + 1) && str.contains(".")) {
                // Calling setText here runs the watcher again on the shortened text, which is
                // already short enough and is left alone. The cursor is then put back at the end.
                String tempStr = str.substring(0, index + 1);
                amountEdit.setText(tempStr);
                amountEdit.setSelection(tempStr.length());
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only amount edits change the fee and received amount, so refreshAmounts runs for
            // that field alone.
            if (editText == amountEdit) {
                if (amountEdit.getText().toString().isEmpty()) {
                    amountEraseButton.setVisibility(View.GONE);
                } else {
                    amountEraseButton.setVisibility(View.VISIBLE);
                }
                refreshAmounts();
            } else if (editText == passwordEdit) {
                if (passwordEdit.getText().toString().isEmpty()) {
                    passwordEraseButton.setVisibility(View.GONE);
                } else {
                    passwordEraseButton.setVisibility(View.VISIBLE);
                }
            } else if (editText == codeEdit) {
                if (codeEdit.getText().toString().isEmpty()) {
                    codeEraseButton.setVisibility(View.GONE);
                } else {
                    codeEraseButton.setVisibility(View.VISIBLE);
                }
            }
            // The submit button state is recomputed after every edit in any of the three fields.
            // Nothing else in this code calls updateSubmitButton.
            updateSubmitButton();
        }
    }

    @Override
    public void onEvent(int eventId, EventParams params) {
        switch (eventId) {
            case 2080:
                // Event 2080 is acted on only when it does not answer this screen's own
                // saveAddress request. Address additions from elsewhere therefore reload the list,
                // while saving the picked address does not.
                if (params.busiId != saveAddressRequestId) {
                    onAddressAdded(params);
                }
                break;
            case 1002:
                // A failed code request shows the error and enables the verify button again so the
                // user can retry.
                ToastUtil.showError(this, params.arg1);
                verifyButton.setEnabled(true);
                break;
            case 1003:
                onVerifyCodeSent();
                ToastUtil.showToast(this, R.string.yf_my_regist_get_verify_ok);
                break;
            case 3:
                // Countdown ticks are handled without any busiId check.
                onVerifyCountdown(params);
                break;
            case 2082:
                // List replies are used only when they answer the latest requestAddresses call.
                if (addressListRequestId == params.busiId) {
                    onAddressesLoaded(params);
                }
                break;
            case 2083:
                if (addressListRequestId == params.busiId) {
                    onAddressesEmpty(params);
                }
                break;
            case 3160:
                if (feeRequestId == params.busiId) {
                    onFeeLoaded(params);
                }
                break;
            case 3161:
                if (feeRequestId == params.busiId) {
                    onFeeFailed(params);
                }
                break;
            case 3170:
                if (submitRequestId == params.busiId) {
                    // loadingDialog is shown in submitExtract. Both the success and the failure
                    // reply dismiss it, and success also closes the screen.
                    loadingDialog.dismiss();
                    ToastUtil.showToast(this, "提币申请成功，等待审核");
                    finish();
                }
                break;
            case 3171:
                if (submitRequestId == params.busiId) {
                    loadingDialog.dismiss();
                    ToastUtil.showError(this, params.arg1);
                }
                break;
        }
    }

    private void onVerifyCodeSent() {
        // The button stays disabled for the whole countdown that starts here.
        verifyButton.setEnabled(false);
        startVerifyCountdown();
    }

    private void onVerifyCountdown(EventParams params) {
        // arg1 is the number of seconds left, and the label shows it followed by a suffix string.
        // When arg1 reaches 1, that text is replaced by the normal get-code label and the button
        // is enabled again.
        verifyButton.setText(params.arg1 + getResources().getString(R.string.yf_common_get_verify_byoyomi));

        if (params.arg1 == 1) {
            verifyCountingDown = false;
            verifyButton.setText(getResources().getString(R.string.yf_my_login_get_verify));
            verifyButton.setEnabled(true);
        } else {
            verifyCountingDown = true;
            verifyButton.setEnabled(false);
        }
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        Intent intent = new Intent("com.valsario.coin.UI.Activities.CoinOpt.CoinOptRecordActivity");
        intent.putExtra("coin_type", extractType);
        intent.putExtra("opt_type", 1);
        Router.getInstance().open(this, intent, "");
    }

    private void onAddressesLoaded(EventParams params) {
        // The list arrives in params.obj. Null and empty lists both leave the picker with nothing
        // to show.
        List<CoinAddressInfo> addresses = (List<CoinAddressInfo>) params.obj;

        if (addresses == null || addresses.isEmpty()) {
            addressPicker.showAddresses(null);
        } else {
            // The first address is chosen automatically, but unlike a dialog pick it is not sent
            // to saveAddress.
            selectedAddress = addresses.get(0);
            showSelectedAddress(selectedAddress);
            addressPicker.showAddresses(addresses);

            // Fetching the fee for the chosen address fills in limits and the fee.
            requestFee(selectedAddress.addressLink);
        }
    }

    private void onAddressesEmpty(EventParams params) {
        addressPicker.showAddresses(null);
    }

    private void requestFee(String address) {
        try {
            chargeText.setText("正在获取...");
            feeLoaded = false;
            // Replacing feeRequestId makes onEvent ignore any fee reply to an earlier address.
            feeRequestId = engineManager.nextRequestId();
            // The fields must be put into req[1] before req[0] is turned into a string and
            // sent.
            JSONObject[] req = RequestBuilder.build(feeRequestId, 500);
            req[1].put("type", extractType);
            req[1].put("channel_address", address);
            engineManager.sendRequest(req[0].toString());

            // Cleared after sending, so until the new reply arrives calculateFee returns 0,
            // refreshAmounts leaves the limit label alone and submitExtract skips its maximum
            // checks.
            extractLimit = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onFeeLoaded(EventParams params) {
        // A null summary returns early, so feeLoaded stays false and the fee text keeps the
        // loading message.
        extractLimit = (OrderSummary) params.obj;
        if (extractLimit == null) return;

        // Both coin types get the same hint (the minimum amount) and fee text. Any other coinType
        // changes neither, yet feeLoaded still becomes true below.
        switch (extractLimit.coinType) {
            case 0:
                amountEdit.setHint(String.format(getString(R.string.yf_valsario_coin_extract_min_num),
                        AmountFormatter.format(extractLimit.minAmount)));
                chargeText.setText(AmountFormatter.format(calculateFee()));
                break;
            case 1:
                amountEdit.setHint(String.format(getString(R.string.yf_valsario_coin_extract_min_num),
                        AmountFormatter.format(extractLimit.minAmount)));
                chargeText.setText(AmountFormatter.format(calculateFee()));
                break;
        }

        // Set before refreshAmounts so it rewrites the fee text from the current amount.
        feeLoaded = true;
        refreshAmounts();
    }

    private void onFeeFailed(EventParams params) {
        chargeText.setText("点击重试");
        ToastUtil.showError(this, params.arg1);
        feeLoaded = false;
    }

    private double calculateFee() {
        // With no fee data the fee is 0. An empty amount counts as 0, so a fixed fee still shows
        // before anything is typed.
        if (extractLimit == null) return 0;
        String strAmount = amountEdit.getText().toString();
        if (CommonUtils.isEmpty(strAmount)) {
            strAmount = "0";
        }
        double fee = 0;
        try {
            double amount = Double.parseDouble(strAmount);
            // feeType 0 takes feeValue as a flat fee, and feeType 1 multiplies it by the amount.
            // For example, feeValue 0.01 with amount 200 gives 2. Other extractType or feeType
            // values, or text that does not parse, give 0.
            switch (extractType) {
                case 0:
                    switch (extractLimit.feeType) {
                        case 0:
                            fee = extractLimit.feeValue;
                            break;
                        case 1:
                            fee = extractLimit.feeValue * amount;
                            break;
                    }
                    break;
                case 1:
                    switch (extractLimit.feeType) {
                        case 0:
                            fee = extractLimit.feeValue;
                            break;
                        case 1:
                            fee = extractLimit.feeValue * amount;
                            break;
                    }
                    break;
            }
        } catch (NumberFormatException e) {
        }
        return fee;
    }

    private void refreshAmounts() {
        double fee = calculateFee();
        AssetInfo assetInfo = assetView.getAssetInfo();
        switch (extractType) {
            case 0:
                if (assetInfo != null && extractLimit != null) {
                    // A negative maxAmount means the server sets no fixed cap, so the limit shown
                    // is the available balance, with a negative balance shown as 0. The label
                    // changes only when both asset info and fee data are present.
                    if (extractLimit.maxAmount >= 0) {
                        limitText.setText(AmountFormatter.format(extractLimit.maxAmount));
                    } else {
                        limitText.setText(AmountFormatter.format(assetInfo.normalYbt < 0 ? 0 : assetInfo.normalYbt));
                    }
                }
                break;
            case 1:
                if (assetInfo != null && extractLimit != null) {
                    if (extractLimit.maxAmount >= 0) {
                        limitText.setText(AmountFormatter.format(extractLimit.maxAmount));
                    } else {
                        limitText.setText(AmountFormatter.format(assetInfo.normalKt < 0 ? 0 : assetInfo.normalKt));
                    }
                }
                break;
        }

        // Until a fee reply has arrived the fee text is left alone, so the loading or retry
        // message stays visible.
        if (feeLoaded) {
            switch (extractType) {
                case 0:
                case 1:
                    chargeText.setText(AmountFormatter.format(fee));
                    break;
            }
        }

        // Text that does not parse, such as a lone ".", counts as 0.
        String strAmount = amountEdit.getText().toString();
        double amount = 0;
        try {
            amount = strAmount.isEmpty() ? 0 : Double.parseDouble(strAmount);
        } catch (NumberFormatException e) {
        }
        switch (extractType) {
            case 0:
                // Shows the amount that arrives after the fee, with negatives shown as 0. For
                // example, amount 10 and fee 0.5 show 9.5, while amount 0.3 and fee 0.5 show 0.
                amountText.setText(AmountFormatter.format(amount - fee < 0 ? 0 : amount - fee));
                break;
            case 1:
                amountText.setText(AmountFormatter.format(amount - fee < 0 ? 0 : amount - fee));
                break;
        }
    }

    private void updateSubmitButton() {
        String strAmount = amountEdit.getText().toString();

        // Each check below disables the button and returns, so all of them must pass for it to be
        // enabled.
        if (strAmount.isEmpty()) {
            findViewById(R.id.btn_finish).setEnabled(false);
            return;
        }

        double amount;
        try {
            amount = Double.parseDouble(strAmount);
        } catch (NumberFormatException e) {
            findViewById(R.id.btn_finish).setEnabled(false);
            return;
        }

        // The amount must be at least fee plus minimum. With a fee of 1 and minAmount 5, an amount
        // of 6 passes and 5.9 does not. Without fee data, both terms are 0.
        boolean limitAmount = !(amount < calculateFee() + (extractLimit == null ? 0 : extractLimit.minAmount));
        if (!limitAmount) {
            findViewById(R.id.btn_finish).setEnabled(false);
            return;
        }

        // Channel 0 needs a chosen saved address, and channel 1 needs a non-empty fixed address.
        // Other channel values skip this check.
        switch (channel) {
            case 0:
                if (selectedAddress == null) {
                    findViewById(R.id.btn_finish).setEnabled(false);
                    return;
                }
                break;
            case 1:
                if (CommonUtils.isEmpty(hotCoinAddress)) {
                    findViewById(R.id.btn_finish).setEnabled(false);
                    return;
                }
                break;
        }

        String password = passwordEdit.getText().toString();
        // The password must reach the minimum length set in resources.
        int passwordCount = getResources().getInteger(R.integer.password_min_value);
        boolean passwordLegal = (!password.isEmpty() && password.length() >= passwordCount);
        if (!passwordLegal) {
            findViewById(R.id.btn_finish).setEnabled(false);
            return;
        }

        String codeText = codeEdit.getText().toString();
        // The code must be at least as long as the length set in the tel_code_max_value resource.
        int codeCount = getResources().getInteger(R.integer.tel_code_max_value);
        boolean codeLegal = (!codeText.isEmpty() && codeText.length() >= codeCount);
        if (!codeLegal) {
            findViewById(R.id.btn_finish).setEnabled(false);
            return;
        }

        findViewById(R.id.btn_finish).setEnabled(true);
    }

    private void submitExtract() {
        String message = "输入的提币数量个数错误";
        String text = amountEdit.getText().toString();
        // Validates again on tap because the button state may be stale. Each failed check shows a
        // toast and stops before anything is sent.
        if (text.isEmpty()) {
            message = "请输入提币数量";
            ToastUtil.showToast(this, message);
        } else {
            double amount;
            try {
                amount = Double.parseDouble(text);
            } catch (NumberFormatException e) {
                ToastUtil.showToast(this, message);
                return;
            }
            // With fee data and a negative maxAmount, the amount is checked against the available
            // balance of the coin kind. With a non-negative maxAmount it is checked against that
            // cap. Without fee data neither check runs.
            if (extractLimit != null && !(extractLimit.maxAmount >= 0)) {
                AssetInfo assetInfo = assetView.getAssetInfo();
                switch (extractType) {
                    case 0:
                        if (assetInfo != null && amount > assetInfo.normalYbt) {
                            message = "最大提币数不能超过 " + AmountFormatter.format(assetInfo.normalYbt);
                            ToastUtil.showToast(this, message);
                            return;
                        }
                        break;
                    case 1:
                        if (assetInfo != null && amount > assetInfo.normalKt) {
                            message = "最大提币数不能超过 " + AmountFormatter.format(assetInfo.normalKt);
                            ToastUtil.showToast(this, message);
                            return;
                        }
                        break;
                }
            } else if (extractLimit != null && amount > extractLimit.maxAmount) {
                switch (extractType) {
                    case 0:
                        message = "最大提币数不能超过 " + AmountFormatter.format(extractLimit.maxAmount);
                        ToastUtil.showToast(this, message);
                        break;
                    case 1:
                        message = "最大提币数不能超过 " + AmountFormatter.format(extractLimit.maxAmount);
                        ToastUtil.showToast(this, message);
                        break;
                }
                return;
            }

            // The address rules match updateSubmitButton.
            switch (channel) {
                case 0:
                    if (selectedAddress == null) {
                        message = "提币地址不能为空";
                        ToastUtil.showToast(this, message);
                        return;
                    }
                    break;
                case 1:
                    if (CommonUtils.isEmpty(hotCoinAddress)) {
                        message = "提币地址不能为空";
                        ToastUtil.showToast(this, message);
                        return;
                    }
                    break;
            }

            // Refuses to send until the latest fee request has succeeded, because the fee sent
            // below is computed from that reply.
            if (!feeLoaded) {
                message = "请先获取手续费";
                ToastUtil.showToast(this, message);
                return;
            }

            String password = passwordEdit.getText().toString();
            if (password.isEmpty()) {
                message = "支付密码不能为空";
                ToastUtil.showToast(this, message);
                return;
            }

            String code = codeEdit.getText().toString();
            if (code.isEmpty()) {
                message = "验证码不能为空";
                ToastUtil.showToast(this, message);
                return;
            }

            try {
                // Request type 510 carries the amount, the fee recomputed from the current text,
                // the password, the code and the channel. The reply arrives as event 3170 or 3171.
                submitRequestId = engineManager.nextRequestId();
                JSONObject[] req = RequestBuilder.build(submitRequestId, 510);
                req[1].put("type", extractType);
                req[1].put("amount", amount);
                req[1].put("fee", calculateFee());
                // The saved address is identified by its createTime. When no saved address is
                // chosen, as in channel 1, 0 is sent.
                req[1].put("address_id", selectedAddress == null ? 0L : selectedAddress.createTime);
                req[1].put("zjpassword", password);
                req[1].put("code", code);
                req[1].put("channel", channel);
                // hotCoinAddress is sent in both channels, and in channel 0 it holds whatever the
                // intent supplied.
                req[1].put("channel_address", hotCoinAddress);
                engineManager.sendRequest(req[0].toString());

                // The dialog cannot be dismissed by the user, so it stays up until onEvent
                // receives the submit reply.
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
                loadingDialog.show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void showSelectedAddress(CoinAddressInfo address) {
        if (address != null) {
            // Shown as "name:link".
            addressText.setText(address.addressName + ":" + address.addressLink);
        }
    }

    private void saveAddress(CoinAddressInfo address) {
        try {
            // This request id keeps event 2080 from the save from reloading the list in onEvent.
            saveAddressRequestId = engineManager.nextRequestId();
            JSONObject[] req = RequestBuilder.build(saveAddressRequestId, 370);
            // The address is identified by its createTime, as in submitExtract.
            req[1].put("address_id", address.createTime);
            req[1].put("address_type", address.type);
            req[1].put("address_name", address.addressName);
            req[1].put("address_link", address.addressLink);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * An added address reloads the address list, and through onAddressesLoaded the fee as well.
     */
    private void onAddressAdded(EventParams params) {
        requestAddresses();
    }

    private void requestAddresses() {
        try {
            // The list request (type 371) is filtered by coin type. The reply arrives as event
            // 2082, or as event 2083 when there are no addresses.
            addressListRequestId = engineManager.nextRequestId();
            JSONObject[] req = RequestBuilder.build(addressListRequestId, 371);
            req[1].put("type", extractType);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestVerifyCode() {
        try {
            // The request id is assigned before the login check, and nothing is sent without login
            // info.
            verifyCodeRequestId = engineManager.nextRequestId();
            LoginUserInfo loginInfo = loginManager.getLoginInfo();
            if (loginInfo == null) return;
            JSONObject[] req = RequestBuilder.build(verifyCodeRequestId, 201);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void startVerifyCountdown() {
        // 启动60秒验证码倒计时
        countdownRequestId = engineManager.nextRequestId();

        // The countdown request is a hand-built JSON string with busi_type 1, this request's id,
        // and a count of 60. The ticks come back as event 3. Locale.US keeps the digits in ASCII
        // whatever the device locale is.
        String busiParams = String.format(java.util.Locale.US, "{\"busi_type\":\"%d\",\"busi_id\":\"%d\",\"busi_data\":{\"count\":\"%d\"}}",
                1, countdownRequestId, 60);
        engineManager.sendRequest(busiParams);
    }
}
