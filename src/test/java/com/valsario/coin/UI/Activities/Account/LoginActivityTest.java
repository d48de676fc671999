/*
 * Tests the login screen as it is reached from the main screen. setUp opens the main screen while
 * logged out, clicks the Me tab and starts LoginActivity from the intent that click fired. The
 * tests fill in mobile and password, press the button and wait on the main looper. They then check
 * the app's LoginInfo and ask the shop server whether the saved token is still valid.
 */
package com.valsario.coin.UI.Activities.Account;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioButton;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ShopServer server;
    private MainActivity main;
    private LoginActivity login;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // logged out, the Me tab opens the login screen
        main.findViewById(R.id.rb_tab_me).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Routing works by action name, the same string LoginCheck sends, so the intent is checked
        // by its action rather than its class.
        assertEquals("com.valsario.coin.UI.Activities.Account.LoginActivity", intent.getAction());
        login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private void logIn(String mobile, String password) {
        ((EditText) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void seededUserLogsInAndLogoutDropsTheToken() throws Exception {
        logIn("13800138000", "abc12345");
        // A successful login finishes the screen.
        TestHelper.waitUntil(login::isFinishing);
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        assertEquals(TestHelper.USER_ID, loginInfo.userId);
        assertEquals("13800138000", loginInfo.getLoginInfo().mobile);
        String token = loginInfo.token;
        // This throws unless the server still knows the token, so it proves the saved token is
        // live.
        server.user(new JSONObject().put("token", token));
        // logged in, the Me tab opens itself instead of the login screen
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.rb_tab_me).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab_me)).isChecked());

        // event 6 sends the logout (211): the login is cleared here and on the server
        ((EventManager) ValsarioApplication.getManager("EVENT_MGR")).postEvent(6, EventParams.setEventParams(0, 401));
        TestHelper.waitUntil(() -> !loginInfo.isLogin());
        // Once the local login is cleared, the old token is tried again, and the server must
        // answer 401.
        try {
            server.user(new JSONObject().put("token", token));
            fail("token still known");
        } catch (ShopServer.ApiError e) {
            assertEquals(401, e.code);
        }
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        logIn("13800138000", "wrong");
        // The toast only appears after the server replies, so the wait is on its text.
        TestHelper.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast must show the server's own message followed by code 1002.
        assertEquals("手机号或密码错误（错误码：1002）", ShadowToast.getTextOfLatestToast());
        // A failed login keeps the screen open and leaves LoginInfo logged out.
        assertFalse(login.isFinishing());
        assertFalse(((LoginInfo) ValsarioApplication.getManager("LOGIN_INFO")).isLogin());
    }
}
