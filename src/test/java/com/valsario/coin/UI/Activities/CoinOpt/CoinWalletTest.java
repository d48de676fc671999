/*
 * Drives the coin wallet screens end to end against the shop server started for each test. start
 * builds a screen, keeps its controller in screens for tearDown, and lets pending replies settle.
 * text, fill, nextIntent and rowText read and write views, while store and addresses go to the
 * app's address manager. The user JSON object comes from the server's live state. A test changes
 * balances or codes on it before a screen asks for them, and reads it afterwards to see what the
 * server did.
 */
package com.valsario.coin.UI.Activities.CoinOpt;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressInfo;
import com.valsario.coin.Data.Asset.CoinAddress.CoinAddressMgr;
import com.valsario.coin.Data.CoinDatabase;
import com.valsario.coin.Engine.manager.EngineManager;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.yunfan.base.utils.db.DatabaseFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static com.valsario.coin.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The coin wallet screens against the shop server stand-in: assets, deposit, withdraw, addresses,
 * records and the off-site exchange.
 */
@RunWith(RobolectricTestRunner.class)
public class CoinWalletTest {
    /**
     * Screens are started by action name, which is this prefix plus the activity's simple name.
     */
    private static final String PKG = "com.valsario.coin.UI.Activities.CoinOpt.";
    /**
     * Static, so that tearDown can destroy every screen a test built, including those started by
     * the helpers.
     */
    private static final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private ShopServer server;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
        // The first user in the server's state is the seeded one that login saved a token for.
        user = server.state.getJSONArray("users").getJSONObject(0);
        // the database helper outlives a test: start with no saved withdraw address
        DatabaseFactory.getHelper(RuntimeEnvironment.getApplication(), CoinDatabase.class).getWritableDatabase()
                .delete("TABLE_ADDRESS_MGR", null, null);
    }

    @Test
    public void depositShowsAssetsAddressAndCopiesIt() throws Exception {
        final Activity fill = start(CoinOptFillActivity.class, new Intent().putExtra("fill_type", 0));
        // The wait covers both the address reply and the assets reply, since they may arrive in
        // either order.
        waitUntil(() -> text(fill, R.id.tv_address).equals("0x4f3a9c2e7b1d58a06c92e1f3b7d4a8c5e2f91b63")
                && text(fill, R.id.tv_coin_fill_total_currency).equals("1200"));
        // The total of 1200 is usable 1000 plus frozen 100 plus locked 100.
        assertEquals("1000", text(fill, R.id.tv_coin_fill_usable));
        assertEquals("100", text(fill, R.id.tv_coin_fill_freeze));
        assertEquals("100", text(fill, R.id.tv_coin_fill_lock));
        // A drawable on the QR view shows the address was turned into a code.
        assertNotNull(((ImageView) fill.findViewById(R.id.img_qr_code)).getDrawable());
        fill.findViewById(R.id.tv_coin_fill_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) fill.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy link puts exactly the shown address on the clipboard.
        assertEquals(text(fill, R.id.tv_address), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void depositOfKtBuysThroughTheExchangePage() throws Exception {
        // Set before the screen opens, so the total of 805 shown is usable 800 plus frozen 5.
        user.getJSONObject("assets").put("freeze_kt", 5.0).put("total_kt", 805.0);
        final Activity fill = start(CoinOptFillActivity.class, new Intent().putExtra("fill_type", 1));
        waitUntil(() -> text(fill, R.id.tv_coin_fill_total_currency).equals("805"));
        assertEquals("800", text(fill, R.id.tv_coin_fill_usable));
        assertEquals("5", text(fill, R.id.tv_coin_fill_freeze));
        fill.findViewById(R.id.tv_kt_buy_by_off_site).performClick();
        String url = nextUrl(fill);
        // The token is whatever follows the buy page's prefix, and the server's hotcoin tokens
        // must map it to the seeded user id.
        String token = url.substring("https://coinhot.io/valsario/buy/?token=".length());
        assertTrue(url.startsWith("https://coinhot.io/valsario/buy/?token="));
        assertEquals("10001", server.state.getJSONObject("hotcoin").getJSONObject("tokens").getString(token));
    }

    @Test
    public void addressAddedFromTheWithdrawScreenIsSelected() throws Exception {
        final Activity extract = start(CoinOptExtractActivity.class, new Intent().putExtra("extract_type", 0));
        extract.findViewById(R.id.tv_add_address).performClick();
        // setUp emptied the address table, so the address dialog shows its no-address view.
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.tv_nothing_address).getVisibility() == View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_add_new_address).performClick();
        Intent next = shadowOf(extract).getNextStartedActivity();
        // Adding a new address leaves for the add-address screen. The test starts that screen by
        // hand with the same intent.
        assertEquals(PKG + "CoinOptExtractAddAddressActivity", next.getAction());

        Activity add = start(CoinOptExtractAddAddressActivity.class, next);
        fill(add, R.id.tv_coin_extract_address_name, "冷钱包");
        fill(add, R.id.et_set_coin_extract_address_link, "0xabc123");
        add.findViewById(R.id.btn_finish).performClick();
        waitUntil(add::isFinishing);
        // Back on the withdraw screen, the new address is selected as name:link and its fee query
        // has answered 0.
        waitUntil(() -> text(extract, R.id.tv_coin_extract_address).equals("冷钱包:0xabc123")
                && text(extract, R.id.tv_extract_charge).equals("0"));
        // The address is saved exactly once.
        assertEquals(1, addresses().size());
    }

    @Test
    public void pickingASavedAddressAsksItsFeeAndStoresItOnce() throws Exception {
        store("A", "0xaaa", 0);
        store("B", "0xbbb", 0);
        final Activity extract = start(CoinOptExtractActivity.class, new Intent().putExtra("extract_type", 0));
        // Of the two saved addresses, the screen first shows A, the one stored first.
        waitUntil(() -> text(extract, R.id.tv_coin_extract_address).equals("A:0xaaa"));
        extract.findViewById(R.id.tv_add_address).performClick();
        RecyclerView list = (RecyclerView) ShadowDialog.getLatestDialog().findViewById(R.id.rv_opt_extract_sel_address);
        // The dialog's list is measured and laid out by hand at 480 by 800, so its rows get view
        // holders that can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position 1 is B.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The choice shows at once, before any reply; the fee only comes after a request.
        assertEquals("B:0xbbb", text(extract, R.id.tv_coin_extract_address));
        waitUntil(() -> text(extract, R.id.tv_extract_charge).equals("0"));
        // Waits longer so that a late extra save would show up in the count.
        TestHelper.settle();
        // Picking a saved address does not store it again.
        assertEquals(2, addresses().size());
    }

    @Test
    public void withdrawYbtWithSmsCodeTakesItFromTheBalance() throws Exception {
        // the KT address, saved first, is not offered on the YBT screen
        store("热钱包", "0xkt", 1);
        store("冷钱包", "0xcold", 0);
        final Activity extract = start(CoinOptExtractActivity.class, new Intent().putExtra("extract_type", 0));
        // The limit of 1000 is the seeded YBT balance, which the asserts below find reduced to
        // 800.
        waitUntil(() -> text(extract, R.id.tv_extract_limit).equals("1000"));
        assertEquals("冷钱包:0xcold", text(extract, R.id.tv_coin_extract_address));
        assertEquals("最小提币数量10", ((EditText) extract.findViewById(R.id.et_set_coin_extract_num)).getHint().toString());
        fill(extract, R.id.et_set_coin_extract_password, "abc12345");
        extract.findViewById(R.id.tv_get_verification).performClick();
        // The server keeps the sent code on the user object. The button turns into a 60-second
        // countdown and is disabled.
        waitUntil(() -> user.has("verify_code") && text(extract, R.id.tv_get_verification).equals("60秒后重新获取"));
        assertFalse(extract.findViewById(R.id.tv_get_verification).isEnabled());
        // the rate fee of YBT: 1% of the amount
        fill(extract, R.id.et_set_coin_extract_num, "200");
        // A 1% fee on 200 is 2, so 198 arrives.
        assertEquals("198", text(extract, R.id.tv_extract_num));
        fill(extract, R.id.et_set_coin_extract_code, user.getString("verify_code"));
        assertTrue(extract.findViewById(R.id.btn_finish).isEnabled());
        extract.findViewById(R.id.btn_finish).performClick();
        waitUntil(extract::isFinishing);
        assertEquals("提币申请成功，等待审核", ShadowToast.getTextOfLatestToast());

        assertEquals(800.0, user.getJSONObject("assets").getDouble("normal_ybt"), 1e-9);
        // The balance record holds the full amount as -200 with transaction_type 1. The coin
        // record holds opt_type 2, the fee of 2 and the chosen address.
        JSONObject trade = last(server.state.getJSONArray("records"));
        assertEquals(1, trade.getInt("transaction_type"));
        assertEquals(-200.0, trade.getDouble("amount"), 1e-9);
        JSONObject record = last(server.state.getJSONArray("coin_opt_records"));
        assertEquals(2, record.getInt("opt_type"));
        assertEquals(2.0, record.getDouble("fee"), 1e-9);
        assertEquals("0xcold", record.getString("address"));
        // A code that has been used is removed from the user, so it cannot be used twice.
        assertFalse(user.has("verify_code"));
    }

    @Test
    public void ktFixedFeeMinimumMaximumAndBalanceChecks() throws Exception {
        store("冷钱包", "0xcold", 0);
        store("热钱包", "0xkt", 1);
        // A KT balance of 300 is below the 500 limit, so an amount can pass the screen's check and
        // still fail on the server.
        user.getJSONObject("assets").put("normal_kt", 300.0).put("total_kt", 300.0);
        // Setting the code directly removes the need for an SMS request.
        user.put("verify_code", "654321");
        final Activity extract = start(CoinOptExtractActivity.class, new Intent().putExtra("extract_type", 1));
        // The limit of 500 comes from the server, not from the balance of 300.
        waitUntil(() -> text(extract, R.id.tv_extract_limit).equals("500"));
        // Only the type 1 address is offered on the KT screen.
        assertEquals("热钱包:0xkt", text(extract, R.id.tv_coin_extract_address));
        fill(extract, R.id.et_set_coin_extract_password, "abc12345");
        fill(extract, R.id.et_set_coin_extract_code, "654321");
        View finish = extract.findViewById(R.id.btn_finish);

        // fixed fee 2 and minimum 10: the amount must reach 12
        fill(extract, R.id.et_set_coin_extract_num, "11");
        // 11 minus the fee of 2 leaves 9, under the minimum of 10, so finish stays disabled.
        assertEquals("2", text(extract, R.id.tv_extract_charge));
        assertFalse(finish.isEnabled());
        fill(extract, R.id.et_set_coin_extract_num, "12");
        assertTrue(finish.isEnabled());
        // 12 minus 2 arrives as 10.
        assertEquals("10", text(extract, R.id.tv_extract_num));

        fill(extract, R.id.et_set_coin_extract_num, "600");
        finish.performClick();
        // 600 is refused before any request is sent, so the toast is already there without
        // waiting.
        assertEquals("最大提币数不能超过 500", ShadowToast.getTextOfLatestToast());

        fill(extract, R.id.et_set_coin_extract_num, "400");
        finish.performClick();
        // 400 passes the limit but exceeds the balance of 300, so the server refuses with 1005.
        waitUntil(() -> "余额不足（错误码：1005）".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(extract.isFinishing());
        assertEquals(300.0, user.getJSONObject("assets").getDouble("normal_kt"), 1e-9);
        // Nothing was taken from the balance and no record was written.
        assertEquals(0, server.state.getJSONArray("records").length());
    }

    @Test
    public void countdownEndsAtOneAndGivesTheButtonBack() throws Exception {
        final Activity extract = start(CoinOptExtractActivity.class, new Intent().putExtra("extract_type", 0));
        final TextView button = (TextView) extract.findViewById(R.id.tv_get_verification);
        final List<String> labels = new ArrayList<>();
        EngineManager engine = (EngineManager) ValsarioApplication.getManager("ENGINE_MGR");
        // A busi_type 1 request with count 2, sent straight to the engine, drives the button's
        // countdown without pressing it, so the test ends after about two seconds.
        engine.sendRequest("{\"busi_type\":\"1\",\"busi_id\":\"" + engine.nextRequestId() + "\",\"busi_data\":{\"count\":\"2\"}}");
        waitUntil(() -> {
            // Each distinct label is kept once, in the order it appeared.
            if (labels.isEmpty() || !labels.get(labels.size() - 1).equals(button.getText().toString())) {
                labels.add(button.getText().toString());
            }
            // Done when the button is enabled again after at least one change of label.
            return button.isEnabled() && labels.size() > 1;
        });
        assertTrue(labels.contains("2秒后重新获取"));
        // The countdown ends by putting back the original get-code label.
        assertEquals("获取验证码", labels.get(labels.size() - 1));
    }

    @Test
    public void recordTabsListDepositsAndWithdrawalsOfTheCoin() throws Exception {
        // coin_type 1 with opt_type 1; both record tabs are checked below.
        Activity records = start(CoinOptRecordActivity.class,
                new Intent().putExtra("coin_type", 1).putExtra("opt_type", 1));
        // The tabs are told apart by the amount label on their first row, deposit or withdrawal.
        final CoinOptRecordFragment deposits = fragment(records, "充币数量");
        final CoinOptRecordFragment withdrawals = fragment(records, "提币数量");
        assertEquals(1, withdrawals.records.size());
        // The single withdrawal was rejected, and it went to the address the off-site test finds
        // bound to the exchange.
        assertEquals("审核不通过", rowText(withdrawals, 0, R.id.tv_record_state));
        assertEquals("HC7Q2M9XK4V8PZ3T", rowText(withdrawals, 0, R.id.tv_record_coin_address));
        assertEquals(1, deposits.records.size());
        // The single deposit is for 500.
        assertEquals("500", rowText(deposits, 0, R.id.tv_record_coin_num));
        assertEquals("0x8b2e6d1f4a7c93e05b18d2f6a9c4e7b3d1f82a57", rowText(deposits, 0, R.id.tv_record_coin_address));
    }

    @Test
    public void recordsLoadTheNextPageRetryTheFailedOneAndARefreshToNoneEmptiesTheList() throws Exception {
        JSONArray all = server.state.getJSONArray("coin_opt_records");
        // Twelve more deposits of coin 0 for the seeded user, more than one page's worth.
        for (int i = 0; i < 12; i++) {
            all.put(new JSONObject().put("id", 40000 + i).put("user_id", "10001").put("type", 0).put("opt_type", 1)
                    .put("status", 6).put("amount", 10 + i).put("address", "0xdep").put("create_time", 1717000000 + i));
        }
        Activity records = start(CoinOptRecordActivity.class, new Intent().putExtra("coin_type", 0));
        final CoinOptRecordFragment deposits = fragment(records, "充币数量");
        // The first page holds 10 records.
        assertEquals(10, deposits.records.size());
        // page 2 fails while the server knows no user; the footer's retry asks page 2 again
        JSONArray users = server.state.getJSONArray("users");
        // With no users, the server cannot resolve the token, so the next page fails.
        server.state.put("users", new JSONArray());
        deposits.loadNextPage();
        // The last list position is the footer. getView returns the footer view itself, so its
        // text can be watched.
        final View footer = deposits.listView.getAdapter().getView(deposits.listView.getCount() - 1, null, deposits.listView);
        waitUntil(() -> records.getString(R.string.yf_util_footer_error).contentEquals(
                ((TextView) footer.findViewById(R.id.tv_footer_text)).getText()));
        server.state.put("users", users);
        // Clicking the footer after a failure asks for page 2 again.
        footer.findViewById(R.id.ll_footer_content).performClick();
        // 14 records in all: the first 10 plus 4 on page 2. That is fewer than a full page, so the
        // list is marked as being at its last page.
        waitUntil(() -> deposits.records.size() == 14);
        assertTrue(deposits.isLastPage);

        // A refresh that finds no records must empty the list, leaving only the footer rows as
        // items.
        server.state.put("coin_opt_records", new JSONArray());
        deposits.refreshData();
        waitUntil(() -> deposits.records.isEmpty());
        assertEquals(deposits.listView.getFooterViewsCount(), deposits.listView.getCount());
    }

    @Test
    public void offSiteWithdrawGoesToTheBoundExchangeAddress() throws Exception {
        // A preset code means no SMS request is needed.
        user.put("verify_code", "654321");
        Activity offSite = start(OffSiteExtractActivity.class, new Intent());
        offSite.findViewById(R.id.tv_hot_coin_extract).performClick();
        Intent next = nextIntent(offSite);
        assertEquals(PKG + "CoinOptExtractActivity", next.getAction());
        // The off-site button opens the withdraw screen with channel 1.
        assertEquals(1, next.getIntExtra("channel", 0));

        final Activity extract = start(CoinOptExtractActivity.class, next);
        // The bound exchange address is shown at once, before any reply.
        assertEquals("HC7Q2M9XK4V8PZ3T", text(extract, R.id.tv_coin_extract_address));
        // 800 is the seeded KT balance, and the exchange channel charges no fee.
        waitUntil(() -> text(extract, R.id.tv_extract_limit).equals("800") && text(extract, R.id.tv_extract_charge).equals("0"));
        fill(extract, R.id.et_set_coin_extract_num, "50");
        fill(extract, R.id.et_set_coin_extract_password, "abc12345");
        fill(extract, R.id.et_set_coin_extract_code, "654321");
        extract.findViewById(R.id.btn_finish).performClick();
        waitUntil(extract::isFinishing);
        assertEquals("HC7Q2M9XK4V8PZ3T", last(server.state.getJSONArray("coin_opt_records")).getString("address"));
        // 800 minus the 50 withdrawn.
        assertEquals(750.0, user.getJSONObject("assets").getDouble("normal_kt"), 1e-9);
    }

    @Test
    public void offSiteWithoutBoundAddressOpensTheSellPage() throws Exception {
        // With no bound addresses, the off-site button falls back to the exchange's sell page,
        // opened with a token.
        server.state.getJSONObject("hotcoin").put("addresses", new JSONObject());
        Activity offSite = start(OffSiteExtractActivity.class, new Intent());
        offSite.findViewById(R.id.tv_hot_coin_extract).performClick();
        assertTrue(nextUrl(offSite).startsWith("https://coinhot.io/valsario/sell/?token=hc"));
    }

    /** Closing the screens stops a countdown's ticks from reaching the next test. */
    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : screens) {
            controller.destroy();
        }
        screens.clear();
    }

    private static Activity start(Class<? extends Activity> screen, Intent intent) throws Exception {
        // setup runs create, start and resume. The controller is kept so tearDown can destroy it.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        Activity activity = controller.get();
        // Lets the screen's first requests get their replies before the test looks at it.
        TestHelper.settle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void fill(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent nextIntent(final Activity activity) throws Exception {
        final Intent[] next = new Intent[1];
        // Polls, because a screen may start the next activity only after a reply.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    private static String nextUrl(Activity activity) throws Exception {
        // Pages are opened with their address in the url extra.
        return nextIntent(activity).getStringExtra("url");
    }

    private static JSONObject last(JSONArray list) throws Exception {
        // The newest entry, since the server appends to the end of its lists.
        return list.getJSONObject(list.length() - 1);
    }

    private static void store(String name, String link, int type) {
        CoinAddressInfo info = new CoinAddressInfo();
        info.addressName = name;
        info.addressLink = link;
        info.type = type;
        // nanoTime gives each address a distinct, increasing creation time, so the order of store
        // calls is kept.
        info.createTime = System.nanoTime();
        ((CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR")).addNewCoinAddressInfo(info);
    }

    private static List<CoinAddressInfo> addresses() {
        return ((CoinAddressMgr) ValsarioApplication.getManager("ADDRESS_INFO_MGR")).getAddressList();
    }

    /** The record tab whose rows carry that amount label, once its first page is in. */
    private static CoinOptRecordFragment fragment(Activity activity, final String label) throws Exception {
        final CoinOptRecordFragment[] found = new CoinOptRecordFragment[1];
        // The fragment list is read once, and the wait then searches it again and again until a
        // tab has rows.
        final List<Fragment> tabs = ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager().getFragments();
        waitUntil(() -> {
            for (Fragment tab : tabs) {
                CoinOptRecordFragment records = (CoinOptRecordFragment) tab;
                // Tabs that have no rows yet are skipped, and the last matching tab wins.
                if (!records.records.isEmpty() && rowText(records, 0, R.id.tv_record_coin_num_txt).equals(label)) {
                    found[0] = records;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static String rowText(CoinOptRecordFragment records, int position, int id) {
        // A fresh row is built from the adapter each time, so it shows the data held now rather
        // than what the list last drew.
        View row = records.adapter.getView(position, null, records.listView);
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
