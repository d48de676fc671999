/*
 * Robolectric tests that drive the goods details screen against a ShopServer started through
 * TestHelper. Each test builds the activity from an intent carrying a goods id, taps views to open
 * the model picker or an info dialog, and then checks texts, toasts, started intents or the
 * server's stored state. All helpers act on the activity field that open sets, so open must run
 * first. tapForDialog settles pending work before it reads the latest dialog, and the picker
 * helpers look up views inside that dialog.
 */
package com.valsario.coin.UI.Activities.Goods;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsario.coin.Data.Goods.GoodsInfo;
import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.util.AmountFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GoodsDetailsActivityTest {
    /**
     * Replaced by every call to open, so the helpers always act on the screen opened last.
     */
    private GoodsDetailsActivity activity;

    private void open(long id) throws Exception {
        Intent intent = new Intent("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity");
        // An id of 0 leaves the "id" extra out altogether, which refusesWhatCannotGoOn relies on
        // to see the screen close.
        if (id != 0) {
            intent.putExtra("id", id);
        }
        activity = Robolectric.buildActivity(GoodsDetailsActivity.class, intent).setup().get();
        // For a real id, this waits until the name view is filled, so callers only assert once the
        // details have loaded; with no id there is nothing to wait for.
        if (id != 0) {
            TestHelper.waitUntil(() -> ((TextView) activity.findViewById(R.id.tv_goods_name)).getText().length() > 0);
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps view id of the screen, then returns the dialog it showed. */
    private Dialog tapForDialog(int id) throws Exception {
        // Settling before ShadowDialog.getLatestDialog lets the click's work finish first; read
        // too early, it could return the previous dialog or none.
        activity.findViewById(id).performClick();
        TestHelper.settle();
        return ShadowDialog.getLatestDialog();
    }

    private void tapChip(Dialog picker, int position) throws Exception {
        RecyclerView chips = (RecyclerView) picker.findViewById(R.id.rv_goods_species);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so the
        // position must be one the picker's list already shows.
        chips.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_goods_species).performClick();
    }

    private String count(Dialog picker) {
        return ((TextView) picker.findViewById(R.id.tv_count)).getText().toString();
    }

    private int minusIcon(Dialog picker) {
        // Reads which drawable resource the minus icon was created from, which is how the tests
        // tell its enabled look from its disabled one.
        return shadowOf(((ImageView) picker.findViewById(R.id.img_count_sub)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void showsTheGoodsAndAddsTheChosenModelToTheCart() throws Exception {
        ShopServer server = TestHelper.startServer();
        TestHelper.login(server);
        open(1001);
        assertEquals("原色帆布双肩包", text(R.id.tv_goods_name));
        assertEquals(AmountFormatter.format(129.0), text(R.id.tv_goods_price));
        assertEquals(activity.getString(R.string.yf_goods_model, "黑色", 1), text(R.id.tv_goods_model_desc));

        Dialog picker = tapForDialog(R.id.tv_add_shop_card);
        assertEquals("加入购物车", ((TextView) picker.findViewById(R.id.tv_ok)).getText().toString());
        // Chip position 1 plus one add click gives the quantity 2 and model 100102 checked below.
        tapChip(picker, 1);
        picker.findViewById(R.id.ll_count_add).performClick();
        picker.findViewById(R.id.tv_ok).performClick();
        TestHelper.waitUntil(() -> "成功添加到购物车".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray carts = server.state.getJSONArray("carts");
        // Adding appends to the carts array, so the newest row is the last one.
        JSONObject row = carts.getJSONObject(carts.length() - 1);
        assertEquals(TestHelper.USER_ID, row.getString("user_id"));
        assertEquals(1001L, row.getLong("goods_id"));
        assertEquals(100102L, row.getLong("model_id"));
        assertEquals(2, row.getInt("quantity"));
    }

    @Test
    public void buyNowOpensTheOrderReviewWithTheChosenModelAndCount() throws Exception {
        TestHelper.login(TestHelper.startServer());
        open(1003);
        Dialog picker = tapForDialog(R.id.tv_pay);
        assertEquals("购买", ((TextView) picker.findViewById(R.id.tv_ok)).getText().toString());
        tapChip(picker, 2);
        picker.findViewById(R.id.tv_ok).performClick();
        // getNextStartedActivity hands back the intent without launching it, so the order review
        // is checked only through its action and extras.
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Order.OrderReview.OrderReviewActivirty", review.getAction());
        assertEquals(1003L, ((GoodsInfo) review.getParcelableExtra("goods")).id);
        assertEquals(100303L, review.getLongExtra("model_id", 0));
        assertEquals(1, review.getIntExtra("count", 0));
    }

    @Test
    public void serviceAndPriceDialogsAndChatWithTheSeller() throws Exception {
        TestHelper.login(TestHelper.startServer());
        open(1001);
        assertEquals("支持线下与商家协商退换货", text(R.id.tv_server_item));
        Dialog service = tapForDialog(R.id.img_service_more);
        assertTrue(service.isShowing());
        assertEquals("卖家未发货前可取消订单", ((TextView) service.findViewById(R.id.tv_service_item_2)).getText().toString());
        service.findViewById(R.id.tv_cancle).performClick();
        assertFalse(service.isShowing());
        Dialog price = tapForDialog(R.id.img_price_question);
        assertTrue(price.isShowing() && price != service);
        price.findViewById(R.id.tv_cancle).performClick();

        // With no im_state flag set, the seller entry only shows the login error toast.
        activity.findViewById(R.id.ll_goods_server).performClick();
        assertEquals(activity.getString(R.string.yf_common_im_login_err), ShadowToast.getTextOfLatestToast());
        // signed in to the IM service
        activity.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean("im_state", true).commit();
        activity.findViewById(R.id.ll_goods_server).performClick();
        boolean chat = false;
        // Scans every log line; |= keeps the flag true once any line mentions the session with the
        // seller.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            chat |= item.msg.contains("startP2PSession 20001");
        }
        assertTrue(chat);
    }

    @Test
    public void pickerKeepsTheCountWithinStockAndLimitsAndRestoresTheConfirmedModel() throws Exception {
        TestHelper.startServer();
        open(1001);
        Dialog picker = tapForDialog(R.id.img_sel_specification_more);
        // Three add clicks from a count of 1 would reach 4; the count stops at 3 with the stock
        // toast, and the minus icon stays enabled.
        for (int i = 0; i < 3; i++) {
            picker.findViewById(R.id.ll_count_add).performClick();
        }
        // 黑色 sells at most 3
        assertEquals("3", count(picker));
        assertEquals("商品库存数量不足", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.product_less, minusIcon(picker));
        // Switching model resets the count to 1 and disables minus, so the sub click below leaves
        // it at 1.
        tapChip(picker, 1);
        assertEquals("1", count(picker));
        assertEquals(R.drawable.product_less_dis, minusIcon(picker));
        picker.findViewById(R.id.ll_count_sub).performClick();
        assertEquals("1", count(picker));
        // 120 add clicks stop at 100, a cap that applies even though this model was not stopped by
        // stock.
        for (int i = 0; i < 120; i++) {
            picker.findViewById(R.id.ll_count_add).performClick();
        }
        assertEquals("100", count(picker));

        // cancelled pick: the default model comes back with its price
        picker.findViewById(R.id.tv_cancle).performClick();
        // Reopening after a cancel must show the default model's price, a count of 1 and a
        // disabled minus, not the model picked before.
        picker = tapForDialog(R.id.img_sel_specification_more);
        assertEquals("价格: " + AmountFormatter.format(129.0),
                ((TextView) picker.findViewById(R.id.tv_goods_model_price)).getText().toString());
        assertEquals("1", count(picker));
        assertEquals(R.drawable.product_less_dis, minusIcon(picker));
    }

    @Test
    public void refusesWhatCannotGoOn() throws Exception {
        TestHelper.startServer();
        // no id: the screen closes without asking the server
        open(0);
        // No wait is needed: finishing is decided during setup, and after settling no toast may
        // have appeared.
        assertTrue(activity.isFinishing());
        TestHelper.settle();
        assertNull(ShadowToast.getLatestToast());

        // virtual goods: no cart, and buy now is refused before any login
        open(1012);
        // Goods 1012 has its cart button disabled, and pressing OK in the buy picker only shows
        // the refusal toast; this test never logs in.
        assertFalse(activity.findViewById(R.id.tv_add_shop_card).isEnabled());
        tapForDialog(R.id.tv_pay).findViewById(R.id.tv_ok).performClick();
        assertEquals("当前版本暂不支持，请下载最新版本", ShadowToast.getTextOfLatestToast());

        // a guest's add to cart opens the login screen
        open(1002);
        // No login was done, so adding goods 1002 to the cart starts the login screen instead.
        tapForDialog(R.id.tv_add_shop_card).findViewById(R.id.tv_ok).performClick();
        assertEquals("com.valsario.coin.UI.Activities.Account.LoginActivity",
                shadowOf(activity).getNextStartedActivity().getAction());
    }
}
