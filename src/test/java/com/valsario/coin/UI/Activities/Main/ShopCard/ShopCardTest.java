/*
 * Tests the basket, both as the standalone ShopCardActivity and as a tab of MainActivity, against
 * a fresh ShopServer. It covers ticking rows and the totals, select all, changing counts within
 * stock, deleting in edit mode, paging with a failed page retried, the empty page and the tab
 * header. openCart waits until the list holds the expected number of data rows. Rows are bound
 * through the adapter when needed, so clicks go through the listeners a real row would use.
 * Changes on the server side are read back from server.state.
 */
package com.valsario.coin.UI.Activities.Main.ShopCard;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The basket (seeded rows 30001 T恤 59x2, 30002 大米 88x1, 30003 键盘 299x5 at its limit of 5). */
@RunWith(RobolectricTestRunner.class)
public class ShopCardTest {
    private ShopServer server;
    private View screen;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
    }

    /**
     * Returns the controller so a test can pause and resume the activity to make it reload.
     */
    private ActivityController<ShopCardActivity> openCart(int rows) throws Exception {
        ActivityController<ShopCardActivity> controller = Robolectric.buildActivity(ShopCardActivity.class).setup();
        screen = controller.get().getWindow().getDecorView();
        list = screen.findViewById(R.id.listview);
        TestHelper.waitUntil(() -> rows() == rows);
        return controller;
    }

    private int rows() {
        // Before the first load there may be no adapter, which counts as zero rows; header and
        // footer views are left out of the count.
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of cart row id, bound as the list binds it. */
    private View row(long id) {
        // Scans the items after the headers; getView with a null convert view binds a fresh row
        // for the match, and an unknown id fails the test.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof OrderInfo && ((OrderInfo) item).id == id) {
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row " + id);
    }

    private void click(long id, int viewId) {
        row(id).findViewById(viewId).performClick();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JSONObject cartRow(long id) throws Exception {
        return ShopServer.findById(server.state.getJSONArray("carts"), id);
    }

    @Test
    public void tickedRowsAreSettledIntoOrderReview() throws Exception {
        TestHelper.login(server);
        ShopCardActivity activity = openCart(3).get();
        assertEquals("购物车", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());

        click(30001, R.id.cb_sel_item);
        // 59 × 2 = 118; the contribution value of 23.6 is a fifth of that here.
        assertEquals("118", text(screen, R.id.tv_pay_num));
        assertEquals("23.6", text(screen, R.id.tv_contribution_value));
        // The number in brackets is the number of ticked rows.
        assertEquals("结算(1)", text(screen, R.id.tv_pay_ok));

        // Settling starts OrderReviewActivirty with the ticked rows as parcelled OrderInfo in
        // "sel_order".
        screen.findViewById(R.id.tv_pay_ok).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderReview.OrderReviewActivirty", next.getAction());
        ArrayList<OrderInfo> selected = next.getParcelableArrayListExtra("sel_order");
        assertEquals(1, selected.size());
        assertEquals(30001, selected.get(0).id);
        assertEquals(2, selected.get(0).quantity);
    }

    @Test
    public void selectAllTicksEveryRowAndUntickingOneClearsIt() throws Exception {
        TestHelper.login(server);
        openCart(3);
        CheckBox all = screen.findViewById(R.id.cb_sel_all);

        all.performClick();
        // 118 + 88 + 299 × 5 (1495) = 1701.
        assertEquals("1701", text(screen, R.id.tv_pay_num));
        assertEquals("结算(3)", text(screen, R.id.tv_pay_ok));

        // Unticking 30003 takes away 1495 and leaves 206; it must untick select all and leave the
        // other rows ticked.
        click(30003, R.id.cb_sel_item);
        assertFalse(all.isChecked());
        assertEquals("206", text(screen, R.id.tv_pay_num));
        assertFalse(((CheckBox) row(30003).findViewById(R.id.cb_sel_item)).isChecked());
        assertTrue(((CheckBox) row(30001).findViewById(R.id.cb_sel_item)).isChecked());

        // Ticking the last unticked row checks select all again.
        click(30003, R.id.cb_sel_item);
        assertTrue(all.isChecked());
        assertEquals("1701", text(screen, R.id.tv_pay_num));
    }

    @Test
    public void addingOneChangesTheRowAndTheTotal() throws Exception {
        TestHelper.login(server);
        openCart(3);
        click(30002, R.id.cb_sel_item);

        // The add goes to the server, and waiting for the row's count shows the reply was applied;
        // 88 × 2 = 176.
        click(30002, R.id.img_add_count);
        TestHelper.waitUntil(() -> "2".equals(text(row(30002), R.id.tv_goods_count)));
        assertEquals("176", text(screen, R.id.tv_pay_num));
        assertEquals(2, cartRow(30002).getInt("quantity"));
    }

    @Test
    public void countStaysBetweenOneAndTheStockLimit() throws Exception {
        TestHelper.login(server);
        openCart(3);

        // 30002 holds 1, so the minus is refused with a toast shown at once, and the server count
        // stays 1.
        click(30002, R.id.img_sub_count);
        assertEquals("该宝贝不能减少了哦", ShadowToast.getTextOfLatestToast());

        // 30003 is already at its stock limit of 5; the refusal toast comes only after waiting,
        // and the count stays 5 on screen and on the server.
        click(30003, R.id.img_add_count);
        TestHelper.waitUntil(() -> ShadowToast.getTextOfLatestToast().contains("商品库存数量不足"));
        assertEquals("5", text(row(30003), R.id.tv_goods_count));
        assertEquals(5, cartRow(30003).getInt("quantity"));
        assertEquals(1, cartRow(30002).getInt("quantity"));
    }

    @Test
    public void editModeDeletesTheTickedRows() throws Exception {
        TestHelper.login(server);
        openCart(3);

        // The toolbar's right button switches edit mode on, which shows the delete bar.
        screen.findViewById(R.id.tv_toolbar_right).performClick();
        assertEquals("完成", text(screen, R.id.tv_toolbar_right));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_edit_opt).getVisibility());
        click(30001, R.id.cb_sel_item);
        click(30003, R.id.cb_sel_item);
        assertEquals("删除(2)", text(screen, R.id.tv_edit_del));

        screen.findViewById(R.id.tv_edit_del).performClick();
        // Deletion goes to the server, and only 30002 is left there.
        TestHelper.waitUntil(() -> rows() == 1);
        JSONArray carts = server.state.getJSONArray("carts");
        assertEquals(1, carts.length());
        assertEquals(30002, carts.getJSONObject(0).getLong("id"));
    }

    @Test
    public void aFailedNextPageIsAskedAgainFromTheFooter() throws Exception {
        TestHelper.login(server);
        JSONArray carts = server.state.getJSONArray("carts");
        // Nine copies of row 30002 with new ids make 12 rows, two more than the first page of 10.
        for (int i = 0; i < 9; i++) {
            carts.put(new JSONObject(carts.getJSONObject(1).toString()).put("id", 31000 + i));
        }
        ShopCardFragment fragment = (ShopCardFragment) openCart(10).get().getSupportFragmentManager().getFragments().get(0);
        // page 2 fails while the server knows no user; the footer's retry asks page 2 again
        JSONArray users = server.state.getJSONArray("users");
        server.state.put("users", new JSONArray());
        // The next page is asked for directly rather than by scrolling; the footer is the
        // adapter's last item.
        fragment.loadNextPage();
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        TestHelper.waitUntil(() -> screen.getContext().getString(R.string.yf_util_footer_error).equals(text(footer, R.id.tv_footer_text)));
        server.state.put("users", users);
        // With the users back, the footer tap asks for page 2 again, and its 12 − 10 = 2 rows
        // arrive.
        footer.findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> rows() == 12);
    }

    @Test
    public void loggedOutOrEmptyShowsTheEmptyPage() throws Exception {
        // Logged out, the cart loads nothing, so the edit button and the order bar stay hidden.
        ActivityController<ShopCardActivity> controller = openCart(0);
        TestHelper.settle();
        assertEquals(View.GONE, screen.findViewById(R.id.tv_toolbar_right).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_order_opt).getVisibility());

        TestHelper.login(server);
        // Pausing and resuming reloads the list, which is now asked for while logged in.
        controller.pause().resume();
        TestHelper.waitUntil(() -> rows() == 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_toolbar_right).getVisibility());

        // An empty cart on the server gives zero rows and hides the edit button again.
        server.state.put("carts", new JSONArray());
        controller.pause().resume();
        TestHelper.waitUntil(() -> rows() == 0);
        assertEquals(View.GONE, screen.findViewById(R.id.tv_toolbar_right).getVisibility());
    }

    @Test
    public void cartTabHeaderEditsAndReselectingTheTabReloads() throws Exception {
        TestHelper.login(server);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_tab_shop_card).performClick();
        screen = main.getWindow().getDecorView();
        // The tab's list view exists only once the fragment's view is made, so list is assigned
        // inside the poll.
        TestHelper.waitUntil(() -> (list = screen.findViewById(R.id.listview)) != null && rows() == 3);
        // Lets work posted with a delay after the load run before the header is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // In the tab, the edit toggle sits in the list header instead of the toolbar.
        screen.findViewById(R.id.tv_list_head_top_edit).performClick();
        assertEquals("完成", text(screen, R.id.tv_list_head_top_edit));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_edit_opt).getVisibility());

        server.state.getJSONArray("carts").remove(0);
        // Tapping the tab that is already selected reloads from the server and picks up the
        // removed row.
        main.findViewById(R.id.rb_tab_shop_card).performClick();
        TestHelper.waitUntil(() -> rows() == 2);
    }
}
