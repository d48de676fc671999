/*
 * Takes the order ids and amount passed in the launching intent, asks for the account balance, and
 * lets the user enter a payment password and submit it. The activity registers for four event
 * types in initData and removes them in release. onEvent handles the replies to both the balance
 * request and the payment request. Three layouts share one screen: the paying form, a success
 * panel and a failure panel, and onEvent and the click handlers switch which one is visible. The
 * finish button is enabled only while the password meets the minimum length, and submitting shows
 * a loading dialog that cannot be cancelled and that the payment reply dismisses.
 */
package com.valsario.coin.UI.Activities.Order.OrderPay;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Asset.model.AssetInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;
import com.valsario.coin.UI.util.AmountFormatter;
import com.valsario.coin.UI.util.ToastUtil;
import com.yunfan.base.utils.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayActivity extends BaseCustomToolBarActivity implements EventListener
{

    /**
     * Both managers come from the application registry in initData; every request and event
     * subscription below goes through them, so they must be set before initView sends the balance
     * request.
     */
    protected EngineManager engineManager;
    protected EventManager eventManager;

    private LinearLayout payingLayout;
    private LinearLayout successLayout;
    private LinearLayout failLayout;

    private EditText passwordInput;
    private Button eraseButton;
    private CheckBox plainTextCheck;
    private Button finishButton;

    private TextView totalPriceView;
    private TextView unitView;
    private TextView balanceView;

    /**
     * Order ids from the "order_list" extra; may be null, in which case submitPayment sends an
     * empty array.
     */
    private long[] orderIds;
    /**
     * Amount to pay, read from "order_amount" and left at 0 when the extra is missing; it is shown
     * in initView and sent unchanged with the payment.
     */
    private double amount = 0;

    /**
     * Ids of the latest outgoing requests, -1 until sent; balance replies are accepted only when
     * their busiId equals balanceRequestId.
     */
    private int payRequestId = -1;
    private int balanceRequestId = -1;

    @Override
    protected void initData()
    {
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");

        // Each registration here has a matching unregister in release.
        eventManager.register(3050, this);
        eventManager.register(3051, this);
        eventManager.register(3080, this);
        eventManager.register(3081, this);

        // These are the extras OrderReviewActivirty puts when its order submission succeeds.
        orderIds = getIntent().getLongArrayExtra("order_list");
        amount = getIntent().getDoubleExtra("order_amount", amount);
    }

    @Override
    public void onEvent(int eventType, EventParams param)
    {
        switch (eventType) {
            // Payment succeeded: drop the loading dialog shown by submitPayment, show only the
            // success panel and close the soft keyboard left open from the password field.
            case 3050: {
                loadingDialog.dismiss();
                payingLayout.setVisibility(View.GONE);
                successLayout.setVisibility(View.VISIBLE);
                failLayout.setVisibility(View.GONE);
                setToolBarTitle("订单支付成功");
                hideKeyboard();
                break;
            }

            // Payment failed: keep the user on the form so they can retry, and show the error for
            // the code carried in arg1.
            case 3051: {
                loadingDialog.dismiss();
                payingLayout.setVisibility(View.VISIBLE);
                successLayout.setVisibility(View.GONE);
                failLayout.setVisibility(View.GONE);
                ToastUtil.showError(this, param.arg1);
                break;
            }

            case 3080:
                // Only the reply whose busiId matches this screen's own balance request is
                // handled.
                if (param.busiId == balanceRequestId) {
                    showBalance(param);
                }
                break;

            case 3081:
                if (param.busiId == balanceRequestId) {
                    resetBalance(param);
                }
                break;

            default:
                break;

        }
    }

    private void showBalance(EventParams param)
    {
        // A null payload leaves the balance text as it was.
        AssetInfo info = (AssetInfo) param.obj;
        if (info == null) {
            return;
        }

        balanceView.setText(AmountFormatter.format(info.normalKt));
    }

    private void resetBalance(EventParams param)
    {
        // On a failed balance request the label shows a formatted zero.
        balanceView.setText(AmountFormatter.format(0));
    }

    private void hideKeyboard()
    {
        // The decor view's window token is used so the keyboard closes whichever view holds focus.
        InputMethodManager m = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (m != null) {
            m.hideSoftInputFromWindow(this.getWindow().getDecorView().getWindowToken(), 0);
        }
    }

    @Override
    protected void initView()
    {
        super.initView();

        payingLayout = (LinearLayout)findViewById(R.id.ll_pay);
        successLayout = (LinearLayout)findViewById(R.id.ll_pay_success);
        failLayout = (LinearLayout)findViewById(R.id.ll_pay_fail);

        // Start on the payment form; the result panels appear only after a reply or a click.
        payingLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        failLayout.setVisibility(View.GONE);

        eraseButton = (Button)findViewById(R.id.erasure_password);
        plainTextCheck = (CheckBox)findViewById(R.id.show_plain_text);

        passwordInput = (EditText)findViewById(R.id.edit_password);

        totalPriceView = (TextView)findViewById(R.id.tv_order_total_prices);
        // amount was read in initData, so that must run before this line.
        totalPriceView.setText(AmountFormatter.format(amount));
        ToastUtil.setNumberTypeface(this, totalPriceView);

        unitView = (TextView)findViewById(R.id.tv_order_total_prices_unit);
        ToastUtil.setNumberTypeface(this, unitView);

        balanceView = (TextView)findViewById(R.id.tv_normal_kt);

        finishButton = (Button)findViewById(R.id.btn_finish_pay);

        // The balance request goes out only once the views exist, because its reply writes
        // straight into balanceView.
        requestPayInfo();
    }

    @Override
    protected void release()
    {
        // Mirrors the four registrations in initData one for one.
        eventManager.unregister(3050, this);
        eventManager.unregister(3051, this);
        eventManager.unregister(3080, this);
        eventManager.unregister(3081, this);
    }

    @Override
    protected View createContentView()
    {
        return LinearLayout.inflate(this, R.layout.activity_order_pay, null);
    }

    @Override
    protected void initListener()
    {
        super.initListener();

        // These views are looked up in initView, which must have run first.
        eraseButton.setOnClickListener(clickListener);
        plainTextCheck.setOnCheckedChangeListener(checkedListener);

        passwordInput.addTextChangedListener(new PasswordWatcher(passwordInput));
        finishButton.setOnClickListener(clickListener);

        findViewById(R.id.btn_replay_pay).setOnClickListener(clickListener);
        findViewById(R.id.btn_look_order).setOnClickListener(clickListener);
    }

    @Override
    protected void onBackClick()
    {
        finish();
    }

    @Override
    protected void onRightClick()
    {
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            switch(view.getId()) {
                case R.id.erasure_password:
                    // Clearing the text also triggers PasswordWatcher, which hides the button as
                    // well and disables the finish button because the password is now empty.
                    passwordInput.setText("");
                    eraseButton.setVisibility(View.GONE);
                    break;

                case R.id.btn_finish_pay:
                    submitPayment();
                    break;

                // Retry returns to the form with the typed password kept.
                case R.id.btn_replay_pay:
                    payingLayout.setVisibility(View.VISIBLE);
                    successLayout.setVisibility(View.GONE);
                    failLayout.setVisibility(View.GONE);
                    break;

                // This screen finishes before the order list opens, so going back from the list
                // does not return here.
                case R.id.btn_look_order:
                    finish();
                    Intent intent = new Intent("com.valsario.coin.UI.Activities.Order.OrderList.OrderListActivity");
                    Router.getInstance().open(OrderPayActivity.this, intent, "");
                    break;
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
        {

            int id = compoundButton.getId();
            if (id == R.id.show_plain_text) {
                // Focusing the field and moving the cursor to the end keep typing at the end after
                // the transformation is swapped.
                passwordInput.requestFocus();
                if (isChecked) {
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordInput.setSelection(passwordInput.getText().length());
                // The label names the next action: while plain text shows it offers hide,
                // otherwise show.
                plainTextCheck.setText(getString(isChecked ? R.string.yf_common_hide : R.string.yf_common_show));
            }
        }
    };

    /**
     * Watches the password field so the erase and finish buttons follow its content after every
     * edit.
     */
    private class PasswordWatcher implements TextWatcher
    {

        private EditText watched;

        PasswordWatcher(EditText editText)
        {
            watched = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // The only watcher is built with passwordInput, so the erase button shows exactly
            // while the field has text.
            if (watched == passwordInput) {
                if (!passwordInput.getText().toString().isEmpty()) {
                    eraseButton.setVisibility(View.VISIBLE);
                } else {
                    eraseButton.setVisibility(View.GONE);
                }
            }

            updateSubmitState();
        }
    }

    private void updateSubmitState()
    {
        boolean enable = false;
        String password = passwordInput.getText().toString();

        // The minimum comes from a resource integer; with a minimum of 6, "12345" leaves the
        // button disabled and "123456" enables it.
        int minLength = getResources().getInteger(R.integer.password_min_value);
        if (!CommonUtils.isEmpty(password) && password.length() >= minLength) {
            enable = true;
        }

        finishButton.setEnabled(enable);
    }

    private void submitPayment()
    {
        // Back and outside taps cannot close the dialog; only the 3050 or 3051 branch in onEvent
        // dismisses it.
        loadingDialog.setMessage(getResources().getString(R.string.yf_my_login_wait_loading));
        loadingDialog.setCancelable(false);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        // A null orderIds gives an empty array rather than a missing key.
        JSONArray orders = new JSONArray();
        if (orderIds != null) {
            for (long id : orderIds) {
                orders.put(id);
            }
        }

        String password = passwordInput.getText().toString();

        try {
            payRequestId = engineManager.nextRequestId();
            // Parameters go into req[1]; req[0] is what gets serialized and sent.
            JSONObject[] req = RequestBuilder.build(payRequestId, 440);
            req[1].put("order_ids", orders);
            req[1].put("amount", amount);
            req[1].put("password", password);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void requestPayInfo()
    {
        try {
            // The reply arrives as event 3080 or 3081 and is matched by this id in onEvent.
            balanceRequestId = engineManager.nextRequestId();
            JSONObject[] req = RequestBuilder.build(balanceRequestId, 465);
            engineManager.sendRequest(req[0].toString());
        } catch (JSONException e) {

        }

    }
}
