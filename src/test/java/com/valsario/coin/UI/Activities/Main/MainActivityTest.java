/*
 * Drives MainActivity under Robolectric against a ShopServer started fresh for each test. The
 * tests cover the bottom tab bar, the login gate on the Me tab, logout when the token expires, the
 * double back press that exits, and links opened in the browser screen. The helpers tap a tab and
 * run the main looper, find the tab fragment on show, and read the last URL a WebView loaded. Each
 * test calls start() itself, so it can log in or change server state before the activity exists.
 */
package com.valsario.coin.UI.Activities.Main;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioGroup;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Login.LoginInfo;
import com.valsario.coin.Event.EventManager;
import com.valsario.coin.Event.EventParams;
import com.valsario.coin.R;
import com.valsario.coin.Router.Router;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.Home.HomeFragment;
import com.valsario.coin.UI.Activities.Main.Me.MeFragment;
import com.valsario.coin.UI.Activities.Main.ShopCard.ShopCardFragment;
import com.valsario.coin.UI.Activities.Main.YBT.YBTFragment;
import com.valsario.coin.UI.Views.Webview.NFBrowserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Action string of the login screen's intent; started intents are matched on getAction(), not
     * on a component class.
     */
    private static final String LOGIN = "com.valsario.coin.UI.Activities.Account.LoginActivity";
    private ShopServer server;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // A new server for every test, so state changed by one test does not carry into the next.
        server = TestHelper.startServer();
    }

    private void start() {
        // setup() takes the activity through create, start and resume, so the tab bar and the
        // first fragment exist when this returns.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // A click posts work to the main looper, and idling it here runs the tab switch before the
        // test reads the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The fragment of the tab on show. */
    private Fragment shown() {
        // Inactive tabs are hidden rather than removed, so the first fragment that is not hidden
        // is the one on show; null means none is visible.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static String loadedUrl(View root) {
        return shadowOf((WebView) root.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    private int checkedTab() {
        return ((RadioGroup) activity.findViewById(R.id.btm_menu_group)).getCheckedRadioButtonId();
    }

    @Test
    public void startsOnTheHomeTab() {
        start();
        assertEquals(R.id.rb_tab_home, checkedTab());
        assertTrue(shown() instanceof HomeFragment);
        // the four permissions are asked together under request code 100
        assertEquals(100, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void tabsSwitchFragmentsAndMeNeedsALogin() throws Exception {
        start();
        tap(R.id.rb_tab_ybt);
        assertTrue(shown() instanceof YBTFragment);
        assertEquals("https://m.store.example/ybtArea", loadedUrl(shown().getView()));
        tap(R.id.rb_tab_shop_card);
        assertTrue(shown() instanceof ShopCardFragment);
        // Drains any intent already started, so the read after the Me tap sees only the intent
        // that tap started.
        shadowOf(activity).getNextStartedActivity();

        // logged out: Me opens login and the tab stays
        tap(R.id.rb_tab_me);
        assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(R.id.rb_tab_shop_card, checkedTab());
        assertTrue(shown() instanceof ShopCardFragment);

        // event 1012 with arg1 1 goes home and opens login; other values do nothing
        EventManager events = (EventManager) ValsarioApplication.getManager("EVENT_MGR");
        events.postEvent(1012, EventParams.setEventParams(0, 0));
        TestHelper.settle();
        assertNull(shadowOf(activity).getNextStartedActivity());
        events.postEvent(1012, EventParams.setEventParams(0, 1));
        TestHelper.settle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(LOGIN, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void expiredTokenBringsTheAppHomeLoggedOut() throws Exception {
        // Logging in before start() brings the activity up logged in, so the Me tab opens instead
        // of the login screen.
        TestHelper.login(server);
        start();
        tap(R.id.rb_tab_me);
        assertTrue(shown() instanceof MeFragment);
        server.expireTokens();
        // showing the Me tab again sends its requests with the expired token
        tap(R.id.rb_tab_ybt);
        tap(R.id.rb_tab_me);
        LoginInfo loginInfo = (LoginInfo) ValsarioApplication.getManager("LOGIN_INFO");
        // Logout comes only after a network round trip, so the login state is polled before the
        // tab is checked.
        TestHelper.waitUntil(() -> !loginInfo.isLogin());
        TestHelper.settle();
        assertTrue(shown() instanceof HomeFragment);
        assertEquals(R.id.rb_tab_home, checkedTab());
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
    }

    /** Moves the last back press ms earlier, as if that much time had passed. */
    private void elapse(long ms) throws Exception {
        // Reads and writes MainActivity's private lastBackPressTime by reflection; subtracting ms
        // moves the recorded press into the past instead of waiting in real time.
        Field last = MainActivity.class.getDeclaredField("lastBackPressTime");
        last.setAccessible(true);
        last.setLong(activity, last.getLong(activity) - ms);
    }

    @Test
    public void backClosesOnlyWhenPressedTwiceWithinTwoSeconds() throws Exception {
        start();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // A 2100 ms gap is more than two seconds, so the next press counts as a new first press
        // and starts a new window.
        elapse(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // Only 1900 ms have passed since the second press, which is within two seconds, so the
        // third press finishes the activity.
        elapse(1900);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksOpenInTheBrowserScreen() {
        start();
        Router.getInstance().openUrl(activity, "https://shop.example/notice/1", "");
        // The router starts an activity rather than loading the URL itself, and that intent is
        // used to build the browser screen.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        NFBrowserActivity browser = Robolectric.buildActivity(NFBrowserActivity.class, intent).setup().get();
        assertEquals("https://shop.example/notice/1", loadedUrl(browser.getWindow().getDecorView()));
    }
}
