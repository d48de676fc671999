/*
 * Drives the order-details screen through every order state, using orders seeded in a local shop
 * server. Each test opens the screen with an order id, waits for the asynchronous load, clicks the
 * left, middle or right button, and answers any dialog. It then checks three things: the screen,
 * the intents it starts, and the order's JSON in server.state. The refusal test edits server.state
 * after the screen has loaded, so the screen acts on stale data and the server's reason must come
 * back as a toast.
 */
package com.valsario.coin.UI.Activities.Order.OrderDetails;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import shopserver.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderDetailsActivityTest {
    private ShopServer server;
    private OrderDetailsActivity activity;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
    }

    /**
     * Every call builds a new activity and overwrites the field, so the helpers below always act
     * on the screen opened last.
     */
    private void open(long orderId) throws Exception {
        Intent intent = new Intent().putExtra("order_id", orderId);
        activity = Robolectric.buildActivity(OrderDetailsActivity.class, intent).setup().get();
        // The order id text is empty until the details request answers, which makes it the
        // readiness signal.
        TestHelper.waitUntil(() -> !text(R.id.tv_order_id).isEmpty());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The texts of the visible buttons, left to right ("" for a hidden one). */
    private String[] buttons() {
        // Always three slots in left, middle, right order, so a hidden button still takes its
        // place and a case table can compare fixed positions.
        String[] texts = new String[3];
        int[] ids = {R.id.tv_left_btn, R.id.tv_middle_btn, R.id.tv_right_btn};
        for (int i = 0; i < 3; i++) {
            View v = activity.findViewById(ids[i]);
            texts[i] = v.getVisibility() == View.VISIBLE ? text(ids[i]) : "";
        }
        return texts;
    }

    private JSONObject order(long id) throws Exception {
        return ShopServer.findById(server.state.getJSONArray("orders"), id);
    }

    /** Clicks a view of the dialog on screen and returns that dialog. */
    private Dialog clickInDialog(int id) {
        // Asserting it is showing makes sure the click goes to an open dialog and not to one
        // already dismissed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        return dialog;
    }

    private String toast() {
        return String.valueOf(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void eachStateShowsItsStatusAndButtons() throws Exception {
        // Each case holds an order id, the state text expected, and the three button texts in slot
        // order. For example, 50004 is shipped and shows after-sale, logistics and
        // confirm-receipt.
        Object[][] cases = {
                {50006L, "待付款", new String[]{"取消订单", "", "去支付"}},
                {50005L, "已付款", new String[]{"", "", "取消订单"}},
                {50004L, "已发货", new String[]{"申请售后", "查看物流", "确认收货"}},
                {50002L, "已完成", new String[]{"申请售后", "查看物流", "删除订单"}},
                {50003L, "已完成", new String[]{"售后中", "查看物流", "删除订单"}},
                {50001L, "已取消", new String[]{"", "", "删除订单"}},
        };
        for (Object[] c : cases) {
            open((Long) c[0]);
            assertEquals(c[1], text(R.id.tv_order_state));
            // The message prints the actual buttons, so a failing case shows what the screen drew.
            assertArrayEquals(Arrays.toString(buttons()), (String[]) c[2], buttons());
        }
    }

    @Test
    public void unpaidOrderPaysOrCancelsAtOnce() throws Exception {
        open(50006);
        assertEquals("纯棉短袖T恤", text(R.id.tv_order_goods_name));
        assertEquals("x2", text(R.id.tv_goods_num));
        assertEquals("张三", text(R.id.tv_ship_address_name));
        assertTrue(text(R.id.tv_order_prices).contains("118"));
        // For an unpaid order the right button is pay. It starts the pay screen with a one-element
        // id array and the order total, and it does not change the order.
        activity.findViewById(R.id.tv_right_btn).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity", pay.getAction());
        assertArrayEquals(new long[]{50006}, pay.getLongArrayExtra("order_list"));
        assertEquals(118.0, pay.getDoubleExtra("order_amount", 0), 1e-9);

        // Cancelling an unpaid order needs no confirmation: the left button sends the request
        // straight away.
        activity.findViewById(R.id.tv_left_btn).performClick();
        TestHelper.waitUntil(() -> "已取消".equals(text(R.id.tv_order_state)));
        // The test expects status 5 for an unpaid order that was cancelled.
        assertEquals(5, order(50006).getInt("status"));
        assertEquals("订单取消成功", toast());
    }

    @Test
    public void paidOrderCancelsAfterConfirmAndIsRefunded() throws Exception {
        open(50005);
        // For a paid order, cancel first opens a confirmation dialog, which is answered twice
        // here.
        activity.findViewById(R.id.tv_right_btn).performClick();
        // "不取消" closes the prompt and keeps the order
        assertFalse(clickInDialog(R.id.tv_cancle).isShowing());
        activity.findViewById(R.id.tv_right_btn).performClick();
        assertFalse(clickInDialog(R.id.tv_ok).isShowing());
        TestHelper.waitUntil(() -> "已取消".equals(text(R.id.tv_order_state)));
        // A paid order that is cancelled ends at status 6, not the 5 of an unpaid cancel.
        assertEquals(6, order(50005).getInt("status"));
        JSONObject assets = server.state.getJSONArray("users").getJSONObject(0).getJSONObject("assets");
        // 399 paid, 39.9 contribution kept
        assertEquals(800 + 359.1, assets.getDouble("normal_kt"), 1e-6);
    }

    @Test
    public void shippedOrderShowsLogisticsAndConfirmsReceipt() throws Exception {
        open(50004);
        // The middle button opens the logistics dialog. Its express fields arrive asynchronously,
        // so the number is polled for.
        activity.findViewById(R.id.tv_middle_btn).performClick();
        Dialog logistics = ShadowDialog.getLatestDialog();
        TestHelper.waitUntil(() -> "SF1234567890".equals(
                ((TextView) logistics.findViewById(R.id.tv_express_id)).getText().toString()));
        assertEquals("顺丰速运", ((TextView) logistics.findViewById(R.id.tv_express_name)).getText().toString());
        // Copy puts the express number on the system clipboard and shows a toast, and the dialog
        // stays open for the next click.
        clickInDialog(R.id.tv_copy_express_id);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("SF1234567890", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("快递单号已复制", toast());
        // Open-details starts the browser screen with a fixed tracking URL as its url extra.
        clickInDialog(R.id.tv_open_details);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Views.Webview.NFBrowserActivity", browser.getAction());
        assertEquals("https://www.kuaidi100.com", browser.getStringExtra("url"));
        assertFalse(clickInDialog(R.id.tv_ok).isShowing());

        activity.findViewById(R.id.tv_right_btn).performClick();
        assertFalse(clickInDialog(R.id.tv_ok).isShowing());
        // A successful confirm disables the right button, which is what the test waits for before
        // reading the server.
        TestHelper.waitUntil(() -> !activity.findViewById(R.id.tv_right_btn).isEnabled());
        assertEquals(4, order(50004).getInt("status"));
        assertEquals("确认收货成功", toast());
    }

    @Test
    public void completedOrderAppliesForAfterSaleThenIsDeleted() throws Exception {
        open(50002);
        // On a completed order the left button opens the seller-contact dialog, whose name and
        // mail are loaded after it appears.
        activity.findViewById(R.id.tv_left_btn).performClick();
        Dialog contact = ShadowDialog.getLatestDialog();
        TestHelper.waitUntil(() -> "联系人：瓦萨优选店".equals(
                ((TextView) contact.findViewById(R.id.tv_order_after_sale_busi_name)).getText().toString()));
        assertEquals("邮箱：service@shop.example",
                ((TextView) contact.findViewById(R.id.tv_order_after_sale_busi_mail)).getText().toString());
        assertFalse(clickInDialog(R.id.tv_ok).isShowing());
        // After OK the left button turns into the disabled "售后中" label, and the server stores
        // sale_status 1.
        TestHelper.waitUntil(() -> "售后中".equals(text(R.id.tv_left_btn)));
        assertFalse(activity.findViewById(R.id.tv_left_btn).isEnabled());
        assertEquals(1, order(50002).getInt("sale_status"));

        activity.findViewById(R.id.tv_right_btn).performClick();
        // Delete asks for confirmation, and once it succeeds the screen finishes itself.
        clickInDialog(R.id.tv_ok);
        TestHelper.waitUntil(() -> activity.isFinishing());
        assertEquals("订单删除成功", toast());
        // The orders array shrinks from six seeded orders to five.
        assertEquals(5, server.state.getJSONArray("orders").length());
    }

    @Test
    public void refusedMovesShowTheServersReason() throws Exception {
        open(50004);
        // received meanwhile elsewhere: the server no longer allows confirming receipt
        order(50004).put("status", 4);
        activity.findViewById(R.id.tv_right_btn).performClick();
        clickInDialog(R.id.tv_ok);
        TestHelper.waitUntil(() -> toast().contains("不能确认收货"));
        // A refusal leaves the status exactly as the test set it.
        assertEquals(4, order(50004).getInt("status"));

        // a paid order that has been shipped meanwhile can no longer be cancelled
        open(50005);
        // The same stale-screen setup is used for cancel: the screen still shows the order as
        // paid, while the server now has status 3.
        order(50005).put("status", 3);
        activity.findViewById(R.id.tv_right_btn).performClick();
        clickInDialog(R.id.tv_ok);
        TestHelper.waitUntil(() -> toast().contains("不能取消"));
        assertEquals(3, order(50005).getInt("status"));
    }
}
