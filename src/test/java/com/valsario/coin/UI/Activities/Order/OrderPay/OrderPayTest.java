/*
 * Tests the payment screen for unpaid orders that the test puts straight into server.state, shaped
 * as order submit leaves them. open passes the order's id and total as intent extras and waits for
 * the balance to load. payWith types a password and presses pay. The checks cover the two panels,
 * the order status, the user's balance and the records array: success and refusal differ in
 * whether balance and records change.
 */
package com.valsario.coin.UI.Activities.Order.OrderPay;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderPayTest {
    private ShopServer server;
    private Activity pay;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
    }

    /** An unpaid order of the seeded user, as order submit leaves it. */
    private JSONObject unpaidOrder(double total) throws Exception {
        // The orders array may be missing from the seeded state, so it is created before
        // appending.
        if (!server.state.has("orders")) {
            server.state.put("orders", new JSONArray());
        }
        // server.newId() keeps the id apart from seeded orders. Status 1 is what the other tests
        // show as unpaid.
        JSONObject order = new JSONObject().put("id", server.newId()).put("user_id", TestHelper.USER_ID)
                .put("status", 1).put("sale_status", 0).put("product_model_id", 100301)
                .put("quantity", 1).put("total_amount", total);
        server.state.getJSONArray("orders").put(order);
        return order;
    }

    private JSONObject assets() throws Exception {
        return ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID).getJSONObject("assets");
    }

    private void open(JSONObject order) throws Exception {
        // The pay screen reads an array of order ids and one total for all of them, here a single
        // order.
        Intent intent = new Intent().putExtra("order_list", new long[]{order.getLong("id")})
                .putExtra("order_amount", order.getDouble("total_amount"));
        pay = Robolectric.buildActivity(OrderPayActivity.class, intent).setup().get();
        // The balance text stays empty until the asset request answers, so a non-empty value means
        // the screen is ready.
        TestHelper.waitUntil(() -> text(R.id.tv_normal_kt).length() > 0);
    }

    private String text(int id) {
        return ((TextView) pay.findViewById(id)).getText().toString();
    }

    private void payWith(String password) {
        ((EditText) pay.findViewById(R.id.edit_password)).setText(password);
        pay.findViewById(R.id.btn_finish_pay).performClick();
    }

    @Test
    public void payingTakesTheAmountFromTheBalanceAndShowsTheOrders() throws Exception {
        JSONObject order = unpaidOrder(118);
        open(order);
        assertEquals("118", text(R.id.tv_order_total_prices));
        // The seeded user starts with a balance of 800.
        assertEquals("800", text(R.id.tv_normal_kt));

        payWith("abc12345");
        // Success hides the pay panel and shows the success panel instead, so the visible panel
        // tells the outcome.
        TestHelper.waitUntil(() -> pay.findViewById(R.id.ll_pay_success).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay).getVisibility());
        assertEquals(2, order.getInt("status"));
        // Worked check: 800 minus 118 leaves 682.
        assertEquals(682, assets().getDouble("normal_kt"), 1e-9);
        JSONArray records = server.state.getJSONArray("records");
        // The payment is the last record appended, with transaction type 3 and a negative amount
        // equal to the total.
        JSONObject record = records.getJSONObject(records.length() - 1);
        assertEquals(3, record.getInt("transaction_type"));
        assertEquals(-118, record.getDouble("amount"), 1e-9);

        // The look-order button finishes the pay screen and starts the order list.
        pay.findViewById(R.id.btn_look_order).performClick();
        assertTrue(pay.isFinishing());
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderList.OrderListActivity",
                shadowOf(pay).getNextStartedActivity().getAction());
    }

    @Test
    public void shortPasswordOrTooSmallABalanceIsRefused() throws Exception {
        // A total of 900 is above the seeded balance of 800, so the server must refuse.
        JSONObject order = unpaidOrder(900);
        int records = server.state.getJSONArray("records").length();
        open(order);
        ((EditText) pay.findViewById(R.id.edit_password)).setText("12345");
        // With the five-character password "12345" the pay button stays disabled.
        assertFalse(pay.findViewById(R.id.btn_finish_pay).isEnabled());

        payWith("abc12345");
        // The refusal reaches the user only as a toast containing "余额不足", and the pay panel stays
        // visible.
        TestHelper.waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("余额不足"));
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_pay).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.ll_pay_success).getVisibility());
        assertEquals(1, order.getInt("status"));
        assertEquals(800, assets().getDouble("normal_kt"), 1e-9);
        // The record count taken before opening proves a refused payment writes no record.
        assertEquals(records, server.state.getJSONArray("records").length());
    }
}
