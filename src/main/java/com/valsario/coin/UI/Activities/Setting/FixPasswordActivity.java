/*
 * Runs the change-password screen: the user types the old password, a new password and a
 * verification code, then submits them to the engine. Tapping the code button sends request type
 * 200 with the logged-in user's mobile and area. Results come back through onEvent for the five
 * event codes registered in initData and unregistered in release. A code-sent event starts a
 * 60-second countdown whose ticks relabel and lock the code button. Submitting sends request type
 * 240, and its success event closes the screen. Each input has an eraser, the two passwords have
 * show/hide toggles, and the finish button tracks the passwords' minimum length.
 */
package com.valsario.coin.UI.Activities.Setting;

import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.App.request.RequestBuilder;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Data.Login.LoginUserInfo;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.Event.EventListener;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.statusbar.StatusBarUtil;
import com.valsario.coin.UI.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class FixPasswordActivity extends BaseActivity implements EventListener {
    /**
     * Stays -1 until requestCountdown takes an id for the countdown request.
     */
    private int requestId = -1;
    private EditText oldPasswordInput;
    private Button oldPasswordEraser;
    private CheckBox oldPasswordToggle;
    private EditText newPasswordInput;
    private Button newPasswordEraser;
    private CheckBox newPasswordToggle;
    private EditText verificationInput;
    private Button verificationEraser;
    private TextView verificationButton;
    private Button finishButton;

    /**
     * The three managers are fetched from the application registry in initData and are used by
     * every request and event path below.
     */
    private EngineManager engineManager;
    private EventManager eventManager;
    private LoginInfo loginInfoManager;
    /**
     * True while a countdown tick above 1 is showing; the tick of 1 sets it back to false.
     */
    private boolean counting = false;
    private boolean verifyCodeSent = false;

    /**
     * One listener serves the exit button, the three erasers, the code button and the finish
     * button, dispatching on the clicked view's id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.exit:
                    exitActivity();
                    break;
                case R.id.btn_old_password_erasure:
                    // Clearing the text also fires PasswordTextWatcher, which re-evaluates the
                    // finish button after the erase.
                    oldPasswordInput.setText("");
                    oldPasswordEraser.setVisibility(View.GONE);
                    break;
                case R.id.btn_new_password_erasure:
                    newPasswordInput.setText("");
                    newPasswordEraser.setVisibility(View.GONE);
                    break;
                case R.id.erasure_verification:
                    verificationInput.setText("");
                    verificationEraser.setVisibility(View.GONE);
                    break;
                case R.id.text_btn_get_verification:
                    requestVerifyCode();
                    break;
                case R.id.btn_finish:
                    submitPasswordChange();
                    break;
            }
        }
    };

    /**
     * Checking a toggle shows the password as plain text and unchecking masks it again. The
     * toggle's label names the action the next tap will perform, so it reads hide while the text
     * is visible.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()){
                case R.id.cb_old_password_show_plain_text:
                    oldPasswordInput.requestFocus();
                    oldPasswordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the display switch.
                    oldPasswordInput.setSelection(oldPasswordInput.getText().length());
                    oldPasswordToggle.setText(getString(isChecked ? R.string.yf_common_hide : R.string.yf_common_show));
                    break;
                case R.id.cb_new_password_show_plain_text:
                    newPasswordInput.requestFocus();
                    newPasswordInput.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
                    newPasswordInput.setSelection(newPasswordInput.getText().length());
                    newPasswordToggle.setText(getString(isChecked ? R.string.yf_common_hide : R.string.yf_common_show));
                    break;
            }
        }
    };

    /**
     * An eraser is shown only while its field both has focus and holds text; losing focus always
     * hides it.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            switch (v.getId()){
                case R.id.edit_old_password:
                    if(!hasFocus){
                        oldPasswordEraser.setVisibility(View.GONE);
                    }
                    else if(!oldPasswordInput.getText().toString().isEmpty()){
                        oldPasswordEraser.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_new_password:
                    if(!hasFocus){
                        newPasswordEraser.setVisibility(View.GONE);
                    }
                    else if(!newPasswordInput.getText().toString().isEmpty()){
                        newPasswordEraser.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.edit_verification:
                    if(!hasFocus){
                        verificationEraser.setVisibility(View.GONE);
                    }
                    else if(!verificationInput.getText().toString().isEmpty()){
                        verificationEraser.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };

    /**
     * arg1 is the number placed before the countdown suffix: a tick of 45 shows 45 plus the suffix
     * and keeps the button disabled. A tick of 1 never stays on screen, because the label is
     * immediately replaced with the get-code text and the button is enabled again.
     */
    private void onCountdownTick(EventParams eventParams){
        verificationButton.setText(eventParams.arg1 + getResources().getString(R.string.yf_common_get_verify_byoyomi));
        if(eventParams.arg1 == 1){
            counting = false;
            verificationButton.setEnabled(true);
            verificationButton.setText(getResources().getString(R.string.yf_my_login_get_verify));
        }
        else{
            counting = true;
            verificationButton.setEnabled(false);
        }
    }

    /**
     * Both passwords need at least password_min_value characters; the verification code is not
     * checked here. With a minimum of 6, an old password of abc12 keeps the button disabled. The
     * isEmpty checks still reject empty text if the minimum is 0.
     */
    private void updateFinishButton(){
        int minValue = getResources().getInteger(R.integer.password_min_value);
        String oldPassword = oldPasswordInput.getText().toString();
        if(oldPassword.isEmpty() || oldPassword.length() < minValue){
            finishButton.setEnabled(false);
            return;
        }
        String newPassword = newPasswordInput.getText().toString();
        if(newPassword.isEmpty() || newPassword.length() < minValue){
            finishButton.setEnabled(false);
            return;
        }
        finishButton.setEnabled(true);
    }

    /**
     * One watcher instance per input; comparing watchedInput by identity picks which eraser to
     * update.
     */
    private class PasswordTextWatcher implements TextWatcher {
        private EditText watchedInput;
        PasswordTextWatcher(EditText watchedInput){
            this.watchedInput = watchedInput;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        /**
         * After every edit, the eraser of the edited field follows whether that field is empty,
         * and the finish button is recomputed, including after edits to the code field.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if(watchedInput == oldPasswordInput){
                if(!oldPasswordInput.getText().toString().isEmpty()){
                    oldPasswordEraser.setVisibility(View.VISIBLE);
                }else{
                    oldPasswordEraser.setVisibility(View.GONE);
                }
            }
            else if(watchedInput == newPasswordInput){
                if(!newPasswordInput.getText().toString().isEmpty()){
                    newPasswordEraser.setVisibility(View.VISIBLE);
                }else{
                    newPasswordEraser.setVisibility(View.GONE);
                }
            }
            else if(watchedInput == verificationInput){
                if(!verificationInput.getText().toString().isEmpty()){
                    verificationEraser.setVisibility(View.VISIBLE);
                }else{
                    verificationEraser.setVisibility(View.GONE);
                }
            }
            updateFinishButton();
        }
    }

    private void requestVerifyCode(){
        try {
            // Disabled before anything is sent, so repeated taps cannot queue more requests. It is
            // re-enabled when the countdown reaches 1, the request fails (1000) or no one is
            // logged in.
            verificationButton.setEnabled(false);
            // The code goes to the stored login mobile and area, not to anything typed on this
            // screen.
            LoginUserInfo info = loginInfoManager.getLoginInfo();
            if(info == null){
                verificationButton.setEnabled(true);
                return;
            }
            // The fields are put into the second element of the built array, while the first
            // element is serialized and sent.
            JSONObject [] params = RequestBuilder.build(engineManager.nextRequestId(), 200);
            params[1].put("iphone", info.mobile);
            params[1].put("area", info.area);
            engineManager.sendRequest(params[0].toString());
        } catch (JSONException e) {

        }
    }

    /**
     * Sends the three fields exactly as typed; the only local check is the finish button's
     * enabling rule. The outcome arrives in onEvent as 1050 for success or 1051 for an error.
     */
    private void submitPasswordChange(){
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String code = verificationInput.getText().toString();
        try {
            JSONObject [] params = RequestBuilder.build(engineManager.nextRequestId(), 240);
            params[1].put("reg_password_old", oldPassword);
            params[1].put("reg_password_new", newPassword);
            params[1].put("reg_code", code);
            engineManager.sendRequest(params[0].toString());
        } catch (JSONException e) {

        }
    }

    @Override
    protected void initData() {
        // Managers are looked up by string key in the application registry; the casts assume each
        // key maps to that type.
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        loginInfoManager = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // These five codes match the cases handled in onEvent and the calls in release, so any new
        // event case needs both a register and an unregister.
        eventManager.register(1001, this);
        eventManager.register(1000, this);
        eventManager.register(3, this);
        eventManager.register(1050, this);
        eventManager.register(1051, this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_fix_password);
        StatusBarUtil.setStatusBar(this);
        oldPasswordInput = (EditText) findViewById(R.id.edit_old_password);
        oldPasswordEraser = (Button) findViewById(R.id.btn_old_password_erasure);
        oldPasswordToggle = (CheckBox) findViewById(R.id.cb_old_password_show_plain_text);
        newPasswordInput = (EditText) findViewById(R.id.edit_new_password);
        newPasswordEraser = (Button) findViewById(R.id.btn_new_password_erasure);
        newPasswordToggle = (CheckBox) findViewById(R.id.cb_new_password_show_plain_text);
        verificationInput = (EditText) findViewById(R.id.edit_verification);
        verificationEraser = (Button) findViewById(R.id.erasure_verification);
        verificationButton = (TextView) findViewById(R.id.text_btn_get_verification);
        finishButton = (Button) findViewById(R.id.btn_finish);
        // The finish button stays disabled until updateFinishButton finds both passwords long
        // enough.
        finishButton.setEnabled(false);
    }

    @Override
    protected void release() {
        // Unregistering the same five codes stops the event manager from calling back into this
        // activity after it is released.
        eventManager.unregister(1001, this);
        eventManager.unregister(1000, this);
        eventManager.unregister(3, this);
        eventManager.unregister(1050, this);
        eventManager.unregister(1051, this);
    }

    @Override
    protected void initListener() {
        // Runs after initView, since every view it wires is looked up there.
        findViewById(R.id.exit).setOnClickListener(clickListener);
        oldPasswordInput.addTextChangedListener(new PasswordTextWatcher(oldPasswordInput));
        oldPasswordInput.setOnFocusChangeListener(focusChangeListener);
        oldPasswordToggle.setOnCheckedChangeListener(checkedChangeListener);
        oldPasswordEraser.setOnClickListener(clickListener);
        newPasswordInput.addTextChangedListener(new PasswordTextWatcher(newPasswordInput));
        newPasswordInput.setOnFocusChangeListener(focusChangeListener);
        newPasswordToggle.setOnCheckedChangeListener(checkedChangeListener);
        newPasswordEraser.setOnClickListener(clickListener);
        verificationEraser.setOnClickListener(clickListener);
        verificationInput.addTextChangedListener(new PasswordTextWatcher(verificationInput));
        verificationInput.setOnFocusChangeListener(focusChangeListener);
        verificationButton.setOnClickListener(clickListener);
        finishButton.setOnClickListener(clickListener);
    }

    /**
     * Routes the system back key through exitActivity, so it returns the same result code as the
     * exit button.
     */
    @Override
    public void onBackPressed() {
        exitActivity();
    }

    /**
     * Result code -2 marks a cancelled change; the success path in onEvent calls finish without
     * setting a result here.
     */
    private void exitActivity(){
        setResult(-2);
        finish();
    }
    @Override
    public void onEvent(int what, EventParams param) {
        switch (what){
            case 1001:
                // Starting the countdown disables the code button before the first tick arrives.
                startCountdown();
                verifyCodeSent = true;
                ToastUtil.showToast(this, R.string.yf_my_regist_get_verify_ok);
                break;
            case 1000:
                // Re-enables the code button so the user can request again, then shows the error
                // for the code in arg1.
                verificationButton.setEnabled(true);
                ToastUtil.showError(this, param.arg1);
                break;
            case 1050:
                ToastUtil.showToast(this, R.string.yf_setting_fix_password_ok);
                // Success shows a confirmation and closes the screen.
                finish();
                break;
            case 3:
                onCountdownTick(param);
                break;
            case 1051:
                // The form stays open with its input intact, so the user can correct it and submit
                // again.
                ToastUtil.showError(this, param.arg1);
                break;
        }
    }

    private void startCountdown(){
        verificationButton.setEnabled(false);
        requestCountdown();
    }

    // Starts a 60-second countdown through the engine
    private void requestCountdown(){
        requestId = engineManager.nextRequestId();
        // The JSON is built by hand, with every number written as a quoted string; Locale.US keeps
        // the digits ASCII. With requestId 7 the message is
        // {"busi_type":"1","busi_id":"7","busi_data":{"count":"60"}}. Tick events with code 3 are
        // handled by onCountdownTick.
        String message = String.format(java.util.Locale.US, "{\"busi_type\":\"%d\",\"busi_id\":\"%d\",\"busi_data\":{\"count\":\"%d\"}}", 1, requestId, 60);
        engineManager.sendRequest(message);
    }
}
