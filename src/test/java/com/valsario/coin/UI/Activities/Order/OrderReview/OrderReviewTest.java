/*
 * Tests the order review screen, reached from the cart, by a buy-now intent, or as the virtual
 * variant. reviewFromCart ticks cart rows, presses settle and opens the review screen with the
 * intent the cart started. After submitting, orders() returns only the orders appended since
 * setUp. The checks cover totals, address, image binding and the reminder counter, along with
 * refusals for low balance, no address, changed goods and a closed top-up switch.
 */
package com.valsario.coin.UI.Activities.Order.OrderReview;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valsario.coin.App.ValsarioApplication;
import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.Data.Goods.GoodsModelInfo;
import com.valsario.coin.Data.Order.OrderInfo;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.ShopCard.ShopCardActivity;
import com.valsario.coin.config.ConfigManager;
import com.yunfan.base.widget.list.BaseRecyclerViewAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OrderReviewTest {
    private ShopServer server;
    private Activity review;
    /**
     * Taken after login and before any test step, so orders() can split the test's own orders from
     * the seeded ones by position.
     */
    private int seededOrders;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
        seededOrders = server.state.has("orders") ? server.state.getJSONArray("orders").length() : 0;
    }

    /** Ticks the cart rows in the basket screen and settles them into the review screen. */
    private void reviewFromCart(long... ids) throws Exception {
        Activity cart = Robolectric.buildActivity(ShopCardActivity.class).setup().get();
        ListView list = cart.findViewById(R.id.listview);
        // The test waits for more than two rows because the cart is seeded with three rows (30001
        // to 30003).
        TestHelper.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            for (long id : ids) {
                // Only OrderInfo items are matched, so other adapter items are skipped, and each
                // id listed ticks at most its own row's checkbox.
                if (item instanceof OrderInfo && ((OrderInfo) item).id == id) {
                    list.getAdapter().getView(i, null, list).findViewById(R.id.cb_sel_item).performClick();
                }
            }
        }
        cart.findViewById(R.id.tv_pay_ok).performClick();
        // The cart does not open the review screen itself: the intent it started is taken from the
        // shadow and built here.
        open(shadowOf(cart).getNextStartedActivity());
    }

    private void open(Intent intent) throws Exception {
        review = Robolectric.buildActivity(OrderReviewActivirty.class, intent).setup().get();
        // "可用余额" is four characters, so a length over 4 means the balance number has been
        // appended. A non-empty ship total means the totals are ready.
        TestHelper.waitUntil(() -> text(R.id.tv_surplus_kt).length() > 4 && text(R.id.tv_ship_total).length() > 0);
    }

    private String text(int id) {
        return ((TextView) review.findViewById(id)).getText().toString();
    }

    /** The orders made by the test. */
    private JSONArray orders() throws Exception {
        JSONArray made = new JSONArray();
        JSONArray all = server.state.has("orders") ? server.state.getJSONArray("orders") : new JSONArray();
        // New orders are appended after the seeded ones, so every index from seededOrders onward
        // belongs to this test.
        for (int i = seededOrders; i < all.length(); i++) {
            made.put(all.get(i));
        }
        return made;
    }

    private void skipReminder() {
        ((ConfigManager) ValsarioApplication.getManager("CFG_MGR")).putInt("hint_count", 3);
    }

    @Test
    public void cartRowsAreSubmittedAsUnpaidOrdersAndGoToPayment() throws Exception {
        // the T恤 (30001) has a picture, the rice (30002) none
        JSONArray goods = server.state.getJSONArray("goods");
        // Goods 1003's model gets one image URL. Goods 1010 and its model get empty image arrays,
        // so the rice row has no picture at any level.
        ShopServer.findById(goods, 1003).getJSONArray("models").getJSONObject(0)
                .put("images", new JSONArray().put("http://localhost:8700/files/none.png"));
        JSONObject rice = ShopServer.findById(goods, 1010).put("images", new JSONArray());
        rice.getJSONArray("models").getJSONObject(0).put("images", new JSONArray());
        reviewFromCart(30001, 30002);
        TestHelper.waitUntil(() -> text(R.id.tv_ship_address_name).equals("张三"));

        // a row bound again to the rice, as a recycled row is, drops the T恤's picture
        RecyclerView rows = review.findViewById(R.id.rv_order_list);
        OrderReviewAdapter adapter = (OrderReviewAdapter) rows.getAdapter();
        // The adapter's row order is not fixed, so the T恤's position is found by id, and 1 - tee
        // is the rice's position.
        int tee = adapter.getItem(0).id == 30001 ? 0 : 1;
        RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(tee);
        ImageView cover = row.itemView.findViewById(R.id.img_goods_cover);
        assertNotNull(ImageLoader.getInstance().getLoadingUriForView(cover));
        // Binding the T恤's holder to the rice position reuses its ImageView, as recycling does.
        // The loader must then stop showing the old picture there, which the null loading URI
        // confirms.
        adapter.onBindViewHolder((BaseRecyclerViewAdapter.BaseViewHolder) row, 1 - tee);
        assertNull(ImageLoader.getInstance().getLoadingUriForView(cover));
        assertEquals("广东省深圳市南山区科技园路 1 号", text(R.id.tv_ship_address_details));
        assertEquals("206", text(R.id.tv_total_price));
        // With two rows, the screen shows 206 as both goods total and ship total, and 41.2 as
        // contribution. The balance text is "可用余额" followed by 800.
        assertEquals("41.2", text(R.id.tv_contribution_value));
        assertEquals("可用余额800", text(R.id.tv_surplus_kt));
        assertEquals("206", text(R.id.tv_ship_total));

        review.findViewById(R.id.tv_pay).performClick();
        // No skipReminder here, so pay first opens the reminder dialog, which must be confirmed
        // before the orders are submitted.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm_positive).performClick();
        TestHelper.waitUntil(() -> shadowOf(review).peekNextStartedActivity() != null);

        Intent pay = shadowOf(review).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderPay.OrderPayActivity", pay.getAction());
        // One pay intent carries both new orders' ids, in the order they were appended, and their
        // 206 total.
        assertEquals(206, pay.getDoubleExtra("order_amount", 0), 1e-9);
        JSONArray orders = orders();
        assertEquals(2, orders.length());
        long[] ids = {orders.getJSONObject(0).getLong("id"), orders.getJSONObject(1).getLong("id")};
        assertArrayEquals(ids, pay.getLongArrayExtra("order_list"));
        for (int i = 0; i < 2; i++) {
            JSONObject order = orders.getJSONObject(i);
            assertEquals(1, order.getInt("status"));
            assertEquals("张三", order.getJSONObject("address_info").getString("receiver"));
        }
        JSONArray carts = server.state.getJSONArray("carts");
        // Only the submitted cart rows are removed, so the untouched row 30003 is left.
        assertEquals(1, carts.length());
        assertEquals(30003, carts.getJSONObject(0).getLong("id"));
        // After one confirmed reminder, hint_count reads 1.
        assertEquals(1, ((ConfigManager) ValsarioApplication.getManager("CFG_MGR")).getInt("hint_count", 0));
    }

    @Test
    public void buyNowMakesOneOrderAndLeavesTheCart() throws Exception {
        skipReminder();
        // Buy now skips the cart: a GoodsInfo with one model, the model id and a count go in as
        // intent extras. The total is 89 × 2 = 178.
        GoodsInfo goods = new GoodsInfo();
        goods.id = 1002;
        goods.title = "不锈钢保温杯 500ml";
        GoodsModelInfo model = new GoodsModelInfo();
        model.id = 100201;
        model.sale_price = 89;
        model.rebat = 0.12;
        goods.models.add(model);
        open(new Intent().putExtra("goods", goods).putExtra("model_id", 100201L).putExtra("count", 2));
        assertEquals("178", text(R.id.tv_total_price));
        TestHelper.waitUntil(() -> text(R.id.tv_ship_address_name).equals("张三"));

        review.findViewById(R.id.tv_pay).performClick();
        TestHelper.waitUntil(() -> shadowOf(review).peekNextStartedActivity() != null);
        assertEquals(178, shadowOf(review).getNextStartedActivity().getDoubleExtra("order_amount", 0), 1e-9);
        JSONObject order = orders().getJSONObject(0);
        assertEquals(100201, order.getLong("product_model_id"));
        assertEquals(2, order.getInt("quantity"));
        assertEquals(178, order.getDouble("total_amount"), 1e-9);
        // Buy now leaves all three seeded cart rows in place.
        assertEquals(3, server.state.getJSONArray("carts").length());
    }

    @Test
    public void noAddressOrTooSmallABalanceSubmitsNothing() throws Exception {
        skipReminder();
        // The balance is set to 206, the same amount the two cart rows total, and the screen still
        // refuses with "可用支付余额不足".
        ShopServer.findById(server.state.getJSONArray("users"), TestHelper.USER_ID).getJSONObject("assets").put("normal_kt", 206);
        reviewFromCart(30001, 30002);
        TestHelper.waitUntil(() -> text(R.id.tv_ship_address_name).equals("张三"));
        review.findViewById(R.id.tv_pay).performClick();
        // This check runs right after the click, which shows the refusal comes before any request
        // is sent.
        assertEquals("可用支付余额不足", ShadowToast.getTextOfLatestToast());

        // With the address list emptied, the next review screen shows its no-address area, and pay
        // is refused with a toast.
        server.state.put("addresses", new JSONArray());
        reviewFromCart(30001);
        TestHelper.settle();
        assertEquals(View.VISIBLE, review.findViewById(R.id.ll_area_no_address).getVisibility());
        review.findViewById(R.id.tv_pay).performClick();
        assertEquals("还没有选择一个有效的收货地址", ShadowToast.getTextOfLatestToast());
        TestHelper.settle();
        // Neither refusal adds an order.
        assertEquals(0, orders().length());
    }

    @Test
    public void goodsChangedSinceTheCartCloseTheScreen() throws Exception {
        skipReminder();
        reviewFromCart(30001);
        TestHelper.waitUntil(() -> text(R.id.tv_ship_address_name).equals("张三"));
        // One cart row is removed on the server after the screen loaded, so submitting finds
        // changed goods and the screen closes itself.
        server.state.getJSONArray("carts").remove(0);

        review.findViewById(R.id.tv_pay).performClick();
        TestHelper.waitUntil(review::isFinishing);
        assertEquals("商品发生变化，请重新添加购买", ShadowToast.getTextOfLatestToast());
        assertEquals(0, orders().length());
    }

    @Test
    public void walletSwitchGatesTheTopUpLink() throws Exception {
        reviewFromCart(30001);
        TestHelper.settle();
        review.findViewById(R.id.ll_pay_type_area).performClick();
        // With top-up allowed, tapping the pay-type area opens the fill screen with fill_type 1.
        Intent fill = shadowOf(review).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.CoinOpt.CoinOptFillActivity", fill.getAction());
        assertEquals(1, fill.getIntExtra("fill_type", 0));

        // Entry 1 of wallet_switch is the one whose recharge flag controls this link here.
        server.state.getJSONArray("wallet_switch").getJSONObject(1).put("recharge", false);
        reviewFromCart(30001);
        TestHelper.settle();
        review.findViewById(R.id.ll_pay_type_area).performClick();
        // With the switch off, no activity starts and only the "该功能暂未开放" toast appears.
        assertNull(shadowOf(review).getNextStartedActivity());
        assertEquals("该功能暂未开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void virtualReviewPayOpensThePayScreen() {
        // The virtual review screen is started with no extras and no wait, and its pay button
        // still opens the pay screen.
        Activity virtual = Robolectric.buildActivity(OrderReviewVirtualActivity.class).setup().get();
        virtual.findViewById(R.id.tv_pay).performClick();
        assertTrue(shadowOf(virtual).getNextStartedActivity().getAction().endsWith("OrderPay.OrderPayActivity"));
    }
}
