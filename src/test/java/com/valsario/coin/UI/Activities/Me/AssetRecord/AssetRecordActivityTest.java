/*
 * Tests the asset record screen against balance moves made with ShopServer.moveBalance(user, coin,
 * amount, type). open(type, rows) starts the activity with the extras the Me tab sends for KT and
 * waits for the expected row count; rows and cells are bound through the adapter. The tests cover
 * labels by record type, newest-first order, the type filter dialog, help, the fill entry
 * controlled by the wallet switch, and paging with a failed page retried.
 */
package com.valsario.coin.UI.Activities.Me.AssetRecord;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The records that the other jobs leave through ShopServer.moveBalance. */
@RunWith(RobolectricTestRunner.class)
public class AssetRecordActivityTest {
    private ShopServer server;
    private JSONObject user;
    private AssetRecordActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
        // The server's own user object; passing it to moveBalance puts the records on the
        // logged-in user.
        user = ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID);
    }

    private void open(int type, int rows) throws Exception {
        // asset_num 800 is what the header shows; in these tests type 1 opens the KT records and
        // type 0 the YBT records.
        Intent intent = new Intent().putExtra("type", type).putExtra("asset_num", 800.0).putExtra("asset_num_rmb", 800.0);
        activity = Robolectric.buildActivity(AssetRecordActivity.class, intent).setup().get();
        list = activity.findViewById(R.id.listview);
        TestHelper.waitUntil(() -> rows() == rows);
    }

    private int rows() {
        // Counts data rows only, without headers and footers.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private TextView cell(int row, int id) {
        // Binds the row afresh through getView and returns one of its TextViews.
        return list.getAdapter().getView(list.getHeaderViewsCount() + row, null, list).findViewById(id);
    }

    private String label(int row) {
        return cell(row, R.id.tv_record_type_name).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text; returns null
     * when there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void showsTheCoinsRecordsFiltersThemByTypeAndOpensFillAndHelp() throws Exception {
        server.moveBalance(user, "kt", -100, 3);
        server.moveBalance(user, "kt", 30, 5);
        server.moveBalance(user, "kt", 12.5, 2);
        // Only the three KT moves appear in the KT list, and the YBT move does not.
        server.moveBalance(user, "ybt", 50, 0);
        open(1, 3);

        assertEquals("800", ((TextView) activity.findViewById(R.id.tv_asset_num)).getText().toString());
        // Newest first: 12.5 (type 2), then 30 (type 5), then −100 (type 3).
        assertEquals("KT 收益金", label(0));
        assertEquals("12.5", cell(0, R.id.tv_record_num).getText().toString());
        assertEquals("KT 退款", label(1));
        assertEquals("KT 消费", label(2));
        assertEquals("-100", cell(2, R.id.tv_record_num).getText().toString());
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.CHINA).format(new Date());
        // The records were just made, so their time begins with today's date in this format.
        assertTrue(cell(2, R.id.tv_record_time).getText().toString().startsWith(today));

        activity.findViewById(R.id.tv_sel_record_type).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        // Lets the dialog's posted work finish before the dialog is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("筛选KT收支记录", ((TextView) filter.findViewById(R.id.tv_title)).getText().toString());
        View cell = find(filter.getWindow().getDecorView(), "退款");
        // The matched text sits inside a cell, so this climbs to the cell's root and clicks that.
        while (cell.getId() != R.id.ll_root) {
            cell = (View) cell.getParent();
        }
        cell.performClick();
        // The filter reloads the list, and only the refund record is left.
        TestHelper.waitUntil(() -> rows() == 1);
        assertEquals("KT 退款", label(0));
        activity.findViewById(R.id.tv_sel_record_type).performClick();
        // Confirming the reopened filter closes the dialog.
        filter.findViewById(R.id.tv_ok).performClick();
        assertFalse(filter.isShowing());

        assertEquals("帮助", ((TextView) activity.findViewById(R.id.tv_toolbar_right)).getText().toString());
        activity.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals("KT是什么？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());

        Intent[] fill = new Intent[1];
        // The click is repeated until it starts an activity, because a click made before the
        // screen is ready starts nothing.
        TestHelper.waitUntil(() -> {
            activity.findViewById(R.id.ll_ybt_coin_fill).performClick();
            return (fill[0] = shadowOf(activity).getNextStartedActivity()) != null;
        });
        assertEquals("com.valsario.coin.UI.Activities.CoinOpt.CoinOptFillActivity", fill[0].getAction());
        // fill_type carries the screen's type, 1 for KT.
        assertEquals(1, fill[0].getIntExtra("fill_type", -1));
    }

    @Test
    public void ybtRecordsAreLabelledByTypeAndFillStaysShutWhenTheWalletSwitchIsOff() throws Exception {
        // With recharge turned off in the wallet switch, the fill entry refuses with a toast.
        server.state.getJSONArray("wallet_switch").getJSONObject(0).put("recharge", false);
        server.moveBalance(user, "ybt", -20, 1);
        server.moveBalance(user, "ybt", 3, 7);
        server.moveBalance(user, "ybt", 1, 9);
        open(0, 3);

        // Newest first: types 9, 7 and then 1.
        assertEquals("YBT --", label(0));
        assertEquals("YBT 项目奖励", label(1));
        // The award amount and the withdrawal amount are drawn in different colours.
        assertEquals(0xFF4F5B6F, cell(1, R.id.tv_record_num).getCurrentTextColor());
        assertEquals("YBT 提币", label(2));
        assertEquals(0xFFFF2D54, cell(2, R.id.tv_record_num).getCurrentTextColor());

        // settle lets the wallet switch reply land, so the null below is a refusal and not a
        // screen that is still loading.
        TestHelper.settle();
        activity.findViewById(R.id.ll_ybt_coin_fill).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.yf_common_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedPageIsRetriedAndPagingStopsAtTheLastRecord() throws Exception {
        for (int i = 1; i <= 12; i++) {
            // Twelve KT records for amounts 1 to 12; the first page shows 10 of them.
            server.moveBalance(user, "kt", i, 2);
        }
        open(1, 10);
        // page 2 fails while the server knows no user; the footer's retry asks page 2 again
        JSONArray users = server.state.getJSONArray("users");
        server.state.put("users", new JSONArray());
        // A footer added to a ListView is the same view object each time, so this reference shows
        // its later text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TestHelper.waitUntil(() -> {
            for (int i = 0; i < 5; i++) {
                // Scrolling to the end is what asks for page 2; it repeats until the footer shows
                // the error text.
                list.scrollListBy(list.getHeight());
            }
            return activity.getString(R.string.yf_util_footer_error).contentEquals(
                    ((TextView) footer.findViewById(R.id.tv_footer_text)).getText());
        });
        server.state.put("users", users);
        footer.findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> rows() == 12);
        // The oldest record, amount 1, comes last, and after it the footer shows the list end.
        assertEquals("1", cell(11, R.id.tv_record_num).getText().toString());
        assertEquals(activity.getString(R.string.yf_common_list_end),
                ((TextView) footer.findViewById(R.id.tv_footer_text)).getText().toString());
    }
}
