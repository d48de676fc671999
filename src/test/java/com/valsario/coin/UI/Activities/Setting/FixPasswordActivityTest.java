/*
 * Robolectric tests for the change-password screen, run against a local shop server where the test
 * user is logged in. Each test builds the screen fresh and asks for an SMS code through the
 * screen's button. It then reads that code from the server's user record, fills in the old
 * password, new password and code, and checks the toasts, whether the screen closes, and the
 * password the server now holds. The last test also drives the code button's countdown through
 * posted events.
 */
package com.valsario.coin.UI.Activities.Setting;

import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FixPasswordActivityTest {
    /**
     * The server's own record of the logged-in user. The tests read verify_code and password from
     * it after the screen's requests, so they count on the server changing this same object.
     */
    private JSONObject user;
    private ActivityController<FixPasswordActivity> controller;
    private FixPasswordActivity activity;
    private TextView codeButton;

    @Before
    public void setUp() throws Exception {
        ShopServer server = TestHelper.startServer();
        TestHelper.login(server);
        user = ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID);
        controller = Robolectric.buildActivity(FixPasswordActivity.class).setup();
        activity = controller.get();
        codeButton = (TextView) activity.findViewById(R.id.text_btn_get_verification);
    }

    /** Closing the screen stops its countdown's ticks from reaching the next test. */
    @After
    public void tearDown() {
        controller.destroy();
    }

    private EditText field(int id) {
        return (EditText) activity.findViewById(id);
    }

    private void fill(String oldPassword, String newPassword, String code) {
        field(R.id.edit_old_password).setText(oldPassword);
        field(R.id.edit_new_password).setText(newPassword);
        field(R.id.edit_verification).setText(code);
    }

    private void requestCode() throws Exception {
        codeButton.performClick();
        // The button is disabled right after the click, before the server has answered.
        assertFalse(codeButton.isEnabled());
        // verify_code exists in the user record only once the server has handled the request, so
        // callers read it after this wait for the 60-second label ("get again in 60 seconds") and
        // the "code sent" toast.
        TestHelper.waitUntil(() -> "60秒后重新获取".equals(codeButton.getText().toString()));
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changesThePasswordWithTheSmsCode() throws Exception {
        requestCode();
        // abc12345 is the user's starting password; the wrong-password test checks it stays
        // unchanged.
        fill("abc12345", "newpass9", user.getString("verify_code"));

        CheckBox show = (CheckBox) activity.findViewById(R.id.cb_new_password_show_plain_text);
        // Ticking the box drops the password mask on the new-password field and relabels the box
        // "hide".
        show.performClick();
        assertFalse(field(R.id.edit_new_password).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals("隐藏", show.getText().toString());

        activity.findViewById(R.id.btn_finish).performClick();
        // A successful change closes the screen, so the wait ends on isFinishing. The toast then
        // says the password was changed, and the server's record holds the new one.
        TestHelper.waitUntil(activity::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("newpass9", user.getString("password"));
    }

    @Test
    public void serverRefusesAWrongOldPassword() throws Exception {
        requestCode();
        fill("abc99999", "newpass9", user.getString("verify_code"));
        activity.findViewById(R.id.btn_finish).performClick();
        // A wrong old password keeps the screen open. The toast is matched by its start only ("old
        // password wrong").
        TestHelper.waitUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("原密码错误"));
        assertFalse(activity.isFinishing());
        assertEquals("abc12345", user.getString("password"));

        // The erase icon empties the code field.
        activity.findViewById(R.id.erasure_verification).performClick();
        assertEquals("", field(R.id.edit_verification).getText().toString());
    }

    @Test
    public void codeButtonComesBackAfterAFailedRequestAndAtTheCountdownsEnd() throws Exception {
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // Keeps the token and user id but swaps in a phone number that the server answers as not
        // registered, so the code request fails.
        loginInfo.save(loginInfo.token, loginInfo.userId, "13900000000", "86");
        codeButton.performClick();
        // After the failed request the button comes back enabled with no countdown, and the toast
        // starts with "this number is not registered".
        TestHelper.waitUntil(codeButton::isEnabled);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该手机号未注册"));

        EventManager events = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        // As the asserts check, posting event 3 with these params makes the button read "get again
        // in 2 seconds" and stay disabled. The next post, with 1 in the same place, ends the
        // countdown and restores "get code" with the button enabled.
        events.postEvent(3, EventParams.setEventParams(0, 2, 0));
        TestHelper.settle();
        assertEquals("2秒后重新获取", codeButton.getText().toString());
        assertFalse(codeButton.isEnabled());
        events.postEvent(3, EventParams.setEventParams(0, 1, 0));
        TestHelper.settle();
        assertEquals("获取验证码", codeButton.getText().toString());
        assertTrue(codeButton.isEnabled());
    }
}
