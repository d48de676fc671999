/*
 * Collects a name and a link for a new receiving address, keeps each field's clear button and the
 * confirm button in step with the text, and submits both with the coin type taken from the intent.
 * initData looks up the shared event and engine managers and registers for events 2080 and 2081,
 * and release unregisters the same pair. submitAddress stores a fresh request id, and onEvent acts
 * only on events whose busiId equals it: 2080 closes the screen and 2081 shows the error text. The
 * listeners set in initListener use views found in initView, so initView must have run first.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.ActivityHelper;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.Views.statusbar.StatusBarUtil;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.CommonUtils;

import org.json.JSONException;

/**
 * 添加到账地址
 */
public class CoinOptExtractAddAddressActivity extends BaseCustomToolBarActivity implements EventListener {
    private EngineManager engineManager;
    private EventManager eventManager;

    private Button addressNameClearButton;
    private Button addressLinkClearButton;
    private Button confirmButton;

    private EditText addressNameEdit;
    private EditText addressLinkEdit;

    /**
     * Id of the last submitted request. It is -1 until submitAddress runs and is replaced on each
     * submit, so replies to an earlier submit no longer match in onEvent.
     */
    private int requestId = -1;
    /**
     * Sent as address_type, and stays 0 when the intent has no coin_type extra.
     */
    private int coinType = 0;

    /**
     * On gaining focus a field shows its clear button only if it already holds text. On losing
     * focus the button is hidden whatever the text.
     */
    private View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {

            switch (view.getId()) {
                case R.id.tv_coin_extract_address_name:
                    if (hasFocus) {
                        // For an empty field the return skips setVisibility, so the button keeps
                        // whatever visibility it already had.
                        if (addressNameEdit.getText().toString().isEmpty())
                            return;
                        addressNameClearButton.setVisibility(View.VISIBLE);
                    } else {
                        addressNameClearButton.setVisibility(View.GONE);
                    }
                    break;
                case R.id.et_set_coin_extract_address_link:
                    if (hasFocus) {
                        if (addressLinkEdit.getText().toString().isEmpty())
                            return;
                        addressLinkClearButton.setVisibility(View.VISIBLE);
                    } else {
                        addressLinkClearButton.setVisibility(View.GONE);
                    }
                    break;
            }
        }
    };

    /**
     * Dispatches by view id: each erasure button empties its own field, and btn_finish submits.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.erasure_coin_extract_address_name:
                    // setText("") also fires AddressTextWatcher, which hides this same button and
                    // re-evaluates the confirm button; the explicit GONE below repeats the hiding.
                    addressNameEdit.setText("");
                    addressNameClearButton.setVisibility(View.GONE);
                    break;
                case R.id.erasure_set_coin_extract_address_link:
                    addressLinkEdit.setText("");
                    addressLinkClearButton.setVisibility(View.GONE);
                    break;
                case R.id.btn_finish:
                    submitAddress();
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        // If the extra is missing, coinType keeps its default of 0.
        coinType = getIntent().getIntExtra("coin_type", coinType);

        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");

        // Each register call here is matched by an unregister in release with the same id and
        // listener.
        eventManager.register(2080, this);
        eventManager.register(2081, this);
    }

    @Override
    public void onEvent(int eventType, EventParams params) {
        switch (eventType) {
            case 2080:
                // Filtering by busiId skips replies to other requests on the shared event bus.
                if (params.busiId == requestId) {
                    finish();
                }
                break;
            case 2081:
                if (params.busiId == requestId) {
                    // params.arg1 is handed to ToastUtil.showError as the error to display.
                    ToastUtil.showError(this, params.arg1);
                }
                break;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        StatusBarUtil.setStatusBar(this);
        addressNameEdit = (EditText) findViewById(R.id.tv_coin_extract_address_name);
        addressNameClearButton = (Button) findViewById(R.id.erasure_coin_extract_address_name);
        addressLinkEdit = (EditText) findViewById(R.id.et_set_coin_extract_address_link);
        addressLinkClearButton = (Button) findViewById(R.id.erasure_set_coin_extract_address_link);
        // Kept in a field because updateConfirmButton toggles it after every edit.
        confirmButton = (Button) findViewById(R.id.btn_finish);
    }

    @Override
    protected void release() {
        eventManager.unregister(2080, this);
        eventManager.unregister(2081, this);
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_coin_extract_add_new_address,
                null);
    }

    @Override
    protected void initListener() {
        super.initListener();

        // Each watcher holds its own EditText, and afterTextChanged compares it by reference to
        // decide which clear button to update.
        addressNameEdit.addTextChangedListener(new AddressTextWatcher(addressNameEdit));
        addressNameEdit.setOnFocusChangeListener(focusListener);
        addressNameClearButton.setOnClickListener(clickListener);

        addressLinkEdit.addTextChangedListener(new AddressTextWatcher(addressLinkEdit));
        addressLinkEdit.setOnFocusChangeListener(focusListener);
        addressLinkClearButton.setOnClickListener(clickListener);

        // Shares the erasure buttons' listener, and its id routes the click to submitAddress.
        findViewById(R.id.btn_finish).setOnClickListener(clickListener);
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {

    }

    /**
     * Runs ActivityHelper.onFinish after the platform finish, both for the back button and for a
     * matching 2080 event.
     */
    @Override
    public void finish() {
        super.finish();
        ActivityHelper.onFinish(this);
    }

    private class AddressTextWatcher implements TextWatcher {
        private EditText editText;
        AddressTextWatcher(EditText editText) {
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The reference comparison works because each watcher was built with one of the two
            // field objects.
            if (editText == addressNameEdit) {
                if (!addressNameEdit.getText().toString().isEmpty()) {
                    addressNameClearButton.setVisibility(View.VISIBLE);
                } else {
                    addressNameClearButton.setVisibility(View.GONE);
                }
            } else if (editText == addressLinkEdit) {
                if (!addressLinkEdit.getText().toString().isEmpty()) {
                    addressLinkClearButton.setVisibility(View.VISIBLE);
                } else {
                    addressLinkClearButton.setVisibility(View.GONE);
                }
            }

            // Runs after every edit of either field, so the confirm state always reflects both.
            updateConfirmButton();
        }
    }

    /**
     * Enabled only when CommonUtils.isEmpty is false for both texts. For example, name "Main" with
     * an empty link leaves the button disabled.
     */
    private void updateConfirmButton() {
        String addressName = addressNameEdit.getText().toString();
        String addressLink = addressLinkEdit.getText().toString();
        confirmButton.setEnabled(!CommonUtils.isEmpty(addressName) && !CommonUtils.isEmpty(addressLink));
    }

    /**
     * Both texts are sent exactly as typed. The request id is stored before sending so the reply
     * events can be matched.
     */
    private void submitAddress() {
        String addressName = addressNameEdit.getText().toString();
        String addressLink = addressLinkEdit.getText().toString();

        try {
            requestId = engineManager.nextRequestId();

            // Fields are put into body[1], while body[0] is the object that gets serialized and
            // sent; both come from this one build call.
            org.json.JSONObject[] body =
                    RequestBuilder.build(requestId, 370);
            body[1].put("address_type", coinType);
            body[1].put("address_name", addressName);
            body[1].put("address_link", addressLink);
            engineManager.sendRequest(body[0].toString());

        } catch (JSONException e) {
            // If building or filling the body throws a JSONException, sendRequest is never
            // reached.
            e.printStackTrace();
        }
    }
}
