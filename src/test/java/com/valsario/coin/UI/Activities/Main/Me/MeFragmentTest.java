/*
 * Checks the Me tab of MainActivity for the seeded user, who is logged in. It covers the asset
 * totals and their RMB values, the award count, the order badges, the seller entry, and the
 * intents the tab's entries start. Each test first edits server.state or moves balances. openMe()
 * then builds the activity, taps the Me tab and waits until both the assets and the award count
 * have loaded, so everything read after it is loaded data.
 */
package com.valsario.coin.UI.Activities.Main.Me;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.UserInfo.UserInfoManager;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.MainActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The Me tab of the seeded user: YBT 1200 (RMB 0.5 each), KT 800 (RMB 1), awards 45 in all. */
@RunWith(RobolectricTestRunner.class)
public class MeFragmentTest {
    private ShopServer server;
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        // Every test in this class runs logged in.
        TestHelper.login(server);
    }

    private void openMe() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        screen = activity.getWindow().getDecorView();
        screen.findViewById(R.id.rb_tab_me).performClick();
        // 1400 is 1200 YBT at 0.5 (600) plus 800 KT at 1 (800); waiting for it and for 45 awards
        // shows that both loads have landed.
        TestHelper.waitUntil(() -> screen.findViewById(R.id.tv_totall_assets) != null
                && "1400".equals(text(R.id.tv_totall_assets)) && "45".equals(text(R.id.tv_valsario_award_num)));
        TestHelper.settle();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The number on a BtnRedDotNumView's badge, "" when hidden. */
    private static String dot(View view) {
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // A badge counts only when it is visible and all digits, so a hidden or empty badge
            // gives "".
            return view.getVisibility() == View.VISIBLE && text.matches("\\d+") ? text : "";
        }
        String found = "";
        // Walks the children depth first and joins every badge number found; a button with one
        // badge yields just that number.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found += dot(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private Intent click(int id) {
        screen.findViewById(id).performClick();
        // Each call takes one started intent, so every click must be paired with one read.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsUserAssetsAwardsAndOrderCountsAndOpensEntries() throws Exception {
        // Sets order 50002 to status 1 before the screen loads, so the badge counts below include
        // that change.
        ShopServer.findById(server.state.getJSONArray("orders"), 50002).put("status", 1);
        openMe();

        assertEquals("瓦萨用户", text(R.id.tv_iphone_id));
        assertEquals("ID：10001", text(R.id.tv_id_login_record));
        assertEquals("1200", text(R.id.tv_totall_ybt));
        // 1200 YBT × 0.5 = 600.
        assertEquals("600", text(R.id.tv_ybt_to_rmb));
        assertEquals("800", text(R.id.tv_totall_kt));
        assertEquals("0", text(R.id.tv_earnings_num));
        assertEquals("2", dot(screen.findViewById(R.id.btn_no_pay)));
        assertEquals("1", dot(screen.findViewById(R.id.btn_shopping)));
        assertEquals("1", dot(screen.findViewById(R.id.btn_shopped)));
        assertEquals("申请成为卖家", text(R.id.tv_apply_seller));
        // Read from the user info manager, which shows that the loaded profile is stored there,
        // with certinfos_flag 1, and not only drawn on screen.
        assertEquals(1, ((UserInfoManager) ValsarioApplication.getManager("USER_INFO_MGR"))
                .getLoginUserInfo().certinfos_flag);

        Intent records = click(R.id.ll_kt_area);
        assertEquals("com.valsario.coin.UI.Activities.Me.AssetRecord.AssetRecordActivity", records.getAction());
        assertEquals(1, records.getIntExtra("type", -1));
        // A delta of 0 compares the doubles exactly; at RMB 1 per KT, both extras are 800.
        assertEquals(800, records.getDoubleExtra("asset_num", 0), 0);
        assertEquals(800, records.getDoubleExtra("asset_num_rmb", 0), 0);
        Intent orders = click(R.id.btn_no_pay);
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderList.OrderListActivity", orders.getAction());
        assertEquals(1, orders.getIntExtra("page", -1));
        assertEquals("com.valsario.coin.UI.Activities.Me.Award.ValsarioAwardActivity", click(R.id.ll_award).getAction());
        Intent help = click(R.id.btn_help);
        assertEquals("com.valsario.coin.UI.Views.Webview.NFBrowserActivity", help.getAction());
        assertEquals("https://www.shop.example/help", help.getStringExtra("url"));
    }

    @Test
    public void showingTheTabAgainShowsWhatOtherJobsChanged() throws Exception {
        openMe();
        JSONObject user = ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID);
        // Spends 100 KT (type 3) and earns 12.5 (type 2), as another job would; the open screen
        // learns of this only when the tab is shown again.
        server.moveBalance(user, "kt", -100, 3);
        server.moveBalance(user, "kt", 12.5, 2);

        screen.findViewById(R.id.rb_tab_home).performClick();
        screen.findViewById(R.id.rb_tab_me).performClick();
        // 800 − 100 + 12.5 = 712.5 KT; only the type 2 move counts as earnings, which gives 12.5.
        TestHelper.waitUntil(() -> "712.5".equals(text(R.id.tv_totall_kt)) && "12.5".equals(text(R.id.tv_earnings_num)));
        // 600 (the YBT value) + 712.5 (KT) = 1312.5.
        assertEquals("1312.5", text(R.id.tv_totall_assets));
    }

    @Test
    public void sellerSeesTheOrdersOfTheirGoodsToHandle() throws Exception {
        // Makes the user a seller (user_type 1) and, below, the owner of the products in orders
        // 50003 and 50005.
        ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID).put("user_type", 1);
        for (long id : new long[]{50003, 50005}) {
            ShopServer.findById(server.state.getJSONArray("orders"), id).getJSONObject("product")
                    .put("user_id", TestHelper.USER_ID);
        }
        openMe();
        // The seller badge comes from a request of its own, which can land after the data openMe
        // waits for.
        TestHelper.waitUntil(() -> screen.findViewById(R.id.tv_seller_order_state_cout_dot).getVisibility() == View.VISIBLE);

        assertEquals("卖家中心", text(R.id.tv_apply_seller));
        // 50005 paid, waiting to be shipped; 50003 under after-sale
        assertEquals("2", text(R.id.tv_seller_order_state_cout_dot));
        assertEquals("您有新的订单提醒", text(R.id.tv_apply_seller_aux));
    }
}
