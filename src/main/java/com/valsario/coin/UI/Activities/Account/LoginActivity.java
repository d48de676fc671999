/*
 * Registers for events 1010 and 1011 in initData and drops them in release. A click reads the
 * mobile number and password, builds request 210 under a fresh request id and sends it. The button
 * stays disabled until a reply with that id arrives. Success closes the screen; failure shows the
 * error code from arg1 as a toast.
 */
package com.valsario.coin.UI.Activities.Account;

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
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login with mobile and password (busi 210). Finishes when the login is in; a refusal shows the
 * server's message and the screen stays.
 */
public class LoginActivity extends BaseActivity implements EventListener {
    private EditText mobileInput;
    private EditText passwordInput;
    private Button loginButton;

    private EngineManager engineManager;
    private EventManager eventManager;
    /**
     * Id of the last login request sent; it is -1 until the first click, and replies whose busiId
     * differs are ignored.
     */
    private int loginBusiId = -1;

    @Override
    protected void initData() {
        engineManager = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        eventManager = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        eventManager.register(1010, this);
        eventManager.register(1011, this);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_login);
        mobileInput = (EditText) findViewById(R.id.et_mobile);
        passwordInput = (EditText) findViewById(R.id.et_password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    @Override
    protected void initListener() {
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    @Override
    protected void release() {
        eventManager.unregister(1010, this);
        eventManager.unregister(1011, this);
    }

    private void login() {
        try {
            // A new id on each click means replies to an earlier attempt no longer match.
            loginBusiId = engineManager.nextRequestId();
            JSONObject[] params = RequestBuilder.build(loginBusiId, 210);
            // The mobile number is trimmed, while the password is sent exactly as typed.
            params[1].put("iphone", mobileInput.getText().toString().trim());
            params[1].put("password", passwordInput.getText().toString());
            // The button is disabled only after the JSON is built, so a JSONException thrown
            // before this line leaves it usable.
            loginButton.setEnabled(false);
            engineManager.sendRequest(params[0].toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEvent(int id, EventParams params) {
        if (params.busiId != loginBusiId) {
            return;
        }
        // Re-enabled on either outcome, so a refused login can be retried.
        loginButton.setEnabled(true);
        switch (id) {
            case 1010:
                finish();
                break;
            case 1011:
                ToastUtil.showError(this, params.arg1);
                break;
        }
    }
}
