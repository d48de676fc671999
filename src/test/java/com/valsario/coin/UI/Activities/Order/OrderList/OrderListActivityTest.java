/*
 * Tests the tabbed order list screen, whose "page" extra picks which orders are shown. Each test
 * opens a tab and waits for rows to appear. It reads rows through the adapter and lists each row's
 * visible action buttons in a fixed order. Results are checked on the rows, the toast, the started
 * intents and the orders in server.state; paging is tested by cloning an order until one load can
 * no longer hold them all.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.coin.Data.Order.OrderInfo;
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

import java.util.ArrayList;
import java.util.List;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OrderListActivityTest {
    /**
     * The order of this array sets the order of buttons() output, so expected lists such as
     * "[确认收货, 查看物流]" follow it and not the layout.
     */
    private static final int[] BUTTONS = {R.id.tv_order_cancle, R.id.tv_order_pay, R.id.tv_order_del,
            R.id.tv_order_confirm, R.id.tv_order_look_logistics, R.id.tv_order_after_sale_contact_busi,
            R.id.tv_order_after_sale_close};

    private ShopServer server;
    private OrderListActivity activity;
    private ListView listView;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
    }

    /**
     * Page 0 shows every order, page 1 is where the cloned unpaid orders appear, and page 3 has
     * the title "待收货".
     */
    private void open(int page) throws Exception {
        Intent intent = new Intent().putExtra("page", page);
        activity = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
        listView = (ListView) activity.findViewById(R.id.list_view);
        TestHelper.waitUntil(() -> rows() > 0);
    }

    private int rows() {
        // waitUntil polls before the list view or its adapter exists, so both nulls count as zero
        // rows, and footer views are left out of the count.
        return listView == null || listView.getAdapter() == null ? 0
                : listView.getAdapter().getCount() - listView.getFooterViewsCount();
    }

    private View row(int position) {
        // A null convertView builds a new row on every call, so a row read after a change shows
        // the adapter's updated data.
        return listView.getAdapter().getView(position, null, listView);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The texts of the row's visible buttons. */
    private List<String> buttons(View row) {
        List<String> texts = new ArrayList<>();
        for (int id : BUTTONS) {
            if (row.findViewById(id).getVisibility() == View.VISIBLE) {
                texts.add(text(row, id));
            }
        }
        return texts;
    }

    private JSONObject order(long id) throws Exception {
        return ShopServer.findById(server.state.getJSONArray("orders"), id);
    }

    @Test
    public void shippedListOpensDetailsAndConfirmsReceipt() throws Exception {
        open(3);
        assertEquals("待收货", ((TextView) activity.findViewById(R.id.tv_toolbar_title)).getText().toString());
        assertEquals(1, rows());
        View row = row(0);
        // Tapping the item area opens details for that order, passing its id as a long extra.
        row.findViewById(R.id.ll_order_item_area).performClick();
        Intent details = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderDetails.OrderDetailsActivity", details.getAction());
        assertEquals(50004, details.getLongExtra("order_id", 0));

        row.findViewById(R.id.tv_order_confirm).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // A confirmed order leaves this tab, so the row count drops to zero once the success toast
        // appears.
        TestHelper.waitUntil(() -> rows() == 0 && "确认收货成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals(4, order(50004).getInt("status"));
    }

    @Test
    public void eachStateShowsItsButtonsAndUnpaidCancelsAtOnce() throws Exception {
        open(0);
        // Rows come in descending id order: id, expected state text, and visible buttons in
        // BUTTONS order. The id is also the failure message.
        String[][] expected = {
                {"50006", "待付款", "[取消订单, 去支付]"},
                {"50005", "已付款", "[取消订单]"},
                {"50004", "已发货", "[确认收货, 查看物流]"},
                {"50003", "已完成", "[删除订单, 查看物流]"},
                {"50002", "已完成", "[删除订单, 查看物流]"},
                {"50001", "已取消", "[删除订单]"},
        };
        assertEquals(expected.length, rows());
        for (int i = 0; i < expected.length; i++) {
            View row = row(i);
            assertEquals(expected[i][0], expected[i][1], text(row, R.id.tv_order_state));
            assertEquals(expected[i][0], expected[i][2], buttons(row).toString());
        }
        row(0).findViewById(R.id.tv_order_cancle).performClick();
        // Cancelling an unpaid order from page 0 keeps its row and only changes the row's state to
        // "已取消". The server then stores status 5.
        TestHelper.waitUntil(() -> "已取消".equals(text(row(0), R.id.tv_order_state)));
        assertEquals(5, order(50006).getInt("status"));
    }

    @Test
    public void listPagesOnByTheFooter() throws Exception {
        JSONArray orders = server.state.getJSONArray("orders");
        // Each clone copies order 50006 through its JSON text and changes only the id. This gives
        // 11 more orders with ids 51001 to 51011 in 50006's state, 12 in all with the original.
        for (int i = 1; i <= 11; i++) {
            orders.put(new JSONObject(order(50006).toString()).put("id", 51000 + i));
        }
        open(1);
        // The first load shows 10 of the 12 rows, and the footer stays clickable to load the rest.
        assertEquals(10, rows());
        activity.findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> rows() == 12);
        // The second load adds the last 2 rows. Position 11 is 50006, the lowest id, which fits
        // descending id order.
        assertEquals(50006, ((OrderInfo) listView.getAdapter().getItem(11)).id);
        // Once everything is loaded, the footer switches to the list-end text.
        assertEquals(activity.getString(R.string.yf_common_list_end),
                text(activity.findViewById(R.id.ll_footer_content), R.id.tv_footer_text));
    }
}
