/*
 * Robolectric tests for the home tab of MainActivity, run against ShopServer state that is edited
 * before the screen opens. They cover loading goods, model strips, notices, banners and unread
 * counts; paging the goods list with refresh and footer retry; and the error and empty pages.
 * openHome keeps the HomeFragment's view in root, which every helper reads. The static field and
 * pullToRefresh helpers reach private fields through reflection and are shared with
 * HomeModelMoreListActivityTest.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Activities.Main.MainActivity;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private MainActivity activity;
    private View root;

    private void openHome() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // If no HomeFragment is found, root stays null and the first helper call throws.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                root = f.getView();
            }
        }
    }

    private RecyclerView list() {
        return (RecyclerView) root.findViewById(R.id.rv_frame_list);
    }

    private GoodsListAdapter goods() {
        return (GoodsListAdapter) list().getAdapter();
    }

    /** Goods shown (header and footer not counted). */
    private int goodsCount() {
        // For example, 12 adapter items mean 10 goods, and an empty list still has 2.
        return goods().getItemCount() - 2;
    }

    private Set<Long> goodsIds() {
        // A set exposes repeated rows: if its size is below goodsCount, some goods appeared twice.
        Set<Long> ids = new HashSet<>();
        for (int i = 0; i < goodsCount(); i++) {
            ids.add(goods().getItem(i).id);
        }
        return ids;
    }

    private void scrollTo(int position) throws Exception {
        // Settling after the scroll lets the view holders bind, and lets any next-page load that
        // reaching the footer triggers get under way.
        list().scrollToPosition(position);
        TestHelper.settle();
    }

    static Object field(Object owner, String name) throws Exception {
        Class<?> c = owner.getClass();
        // Walks up the superclasses until one declares the name; for a name that no class
        // declares, the walk passes Object and ends in a NullPointerException.
        while (true) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
    }

    static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // Setting the spinner first puts the layout in the state a real pull leaves it in, before
        // the listener starts the reload.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(layout, "mListener")).onRefresh();
    }

    @Test
    public void homeShowsGoodsModelsNoticesBannersAndUnreadAndOpensDetailsAndModelList() throws Exception {
        ShopServer server = TestHelper.startServer();
        // The first user gets 2 unread messages, which both badge views must show.
        server.state.getJSONArray("users").getJSONObject(0).put("no_read_msg", 2);
        // 0.29 * 100 is 28.999999999999996 in double arithmetic
        server.state.getJSONArray("goods").getJSONObject(0).getJSONArray("models").getJSONObject(0).put("rebat", 0.29);
        TestHelper.login(server);
        openHome();
        // Waits for ten goods, three marquee rows, two model rows, three banner pages and a badge
        // of "2" all at once.
        TestHelper.waitUntil(() -> goodsCount() == 10
                && ((ViewFlipper) root.findViewById(R.id.marquee_view)).getChildCount() == 3
                && ((RecyclerView) root.findViewById(R.id.rv_goods_model_list)).getAdapter().getItemCount() == 2
                && ((ViewPager) root.findViewById(R.id.vp_banner)).getAdapter().getCount() == 3
                && "2".contentEquals(((TextView) field(root.findViewById(R.id.btn_red_dot_recent_session_no_read_num), "dotView")).getText()));
        assertEquals("平台春节发货安排通知",
                ((TextView) ((ViewFlipper) root.findViewById(R.id.marquee_view)).getChildAt(0)).getText().toString());
        assertEquals("2", ((TextView) field(root.findViewById(R.id.btn_red_dot_recent_session_no_read_num_s), "dotView")).getText().toString());

        scrollTo(1);
        // Position 1 is the first goods after the header; its click starts the details screen with
        // id 1001.
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity", details.getAction());
        assertEquals(1001L, details.getLongExtra("id", 0));

        scrollTo(0);
        RecyclerView models = (RecyclerView) root.findViewById(R.id.rv_goods_model_list);
        // Each model row holds its own horizontal list of goods, from which the contribute value
        // is read.
        RecyclerView strip = (RecyclerView) models.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_goods_list_h);
        assertEquals("29%", ((TextView) strip.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.tv_goods_contribute_value)).getText().toString());
        // The second model row's more view starts the model list with a type extra of 2.
        models.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.view_open_more).performClick();
        Intent more = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Main.Home.HomeModelMoreListActivity", more.getAction());
        assertEquals(2, more.getIntExtra("type", 0));
    }

    /** Ten more goods, so the home list has three pages. */
    private static ShopServer withMoreGoods(ShopServer server) throws Exception {
        // With pages of ten, the 22 goods checked later fill pages of 10, 10 and 2, so the
        // originals plus these ten copies give three pages.
        JSONArray goods = server.state.getJSONArray("goods");
        for (int i = 0; i < 10; i++) {
            // Copying through toString leaves the original entry untouched, and the new id keeps
            // all ids distinct, so goodsIds can spot repeats.
            goods.put(new JSONObject(goods.getJSONObject(i).toString()).put("id", 2001 + i));
        }
        return server;
    }

    @Test
    public void goodsArePagedRefreshReplacesAndFooterRetryAsksTheFailedPage() throws Exception {
        withMoreGoods(TestHelper.startServer());
        openHome();
        TestHelper.waitUntil(() -> goodsCount() == 10);
        // Reaching the footer loads page 2.
        scrollTo(goods().getItemCount() - 1);
        TestHelper.waitUntil(() -> goodsCount() == 20);

        // page 1 of a refresh replaces the list
        scrollTo(0);
        pullToRefresh((SwipeRefreshLayout) root.findViewById(R.id.swipe_container));
        // Page 1 of a refresh must replace the 20 rows rather than add to them, leaving ten
        // distinct ids.
        TestHelper.waitUntil(() -> goodsCount() == 10);
        assertEquals(10, goodsIds().size());
        scrollTo(goods().getItemCount() - 1);
        TestHelper.waitUntil(() -> goodsCount() == 20);

        // a failed page 3 is asked again from the footer, without repeating page 2
        TestHelper.startServer().stop();
        scrollTo(goods().getItemCount() - 1);
        // The footer view is a private field of the adapter, reached by reflection.
        View footer = (View) field(goods(), "footerView");
        TextView footerText = (TextView) footer.findViewById(R.id.tv_footer_text);
        TestHelper.waitUntil(() -> activity.getString(R.string.yf_util_footer_error).contentEquals(footerText.getText()));
        // The new server has the extra goods again, so page 3 has the last 2 goods to return.
        withMoreGoods(TestHelper.startServer());
        footer.findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> goodsCount() > 20);
        TestHelper.settle();
        // 20 rows plus page 3 give 22 distinct ids; if page 2 had been repeated, the count would
        // differ or ids would repeat.
        assertEquals(22, goodsCount());
        assertEquals(22, goodsIds().size());
        assertEquals(activity.getString(R.string.yf_util_footer_end), footerText.getText().toString());
    }

    @Test
    public void errorPageRetriesAndEmptyGoodsShowTheEmptyPage() throws Exception {
        // With no server answering, the first load ends on the page with the retry view.
        TestHelper.startServer().stop();
        openHome();
        View retry = root.findViewById(R.id.tv_empty_retry);
        TestHelper.waitUntil(() -> retry.getVisibility() == View.VISIBLE);

        ShopServer server = TestHelper.startServer();
        // An empty goods array makes the retried load show the empty title, hide retry, and leave
        // only the header and footer rows.
        server.state.put("goods", new JSONArray());
        retry.performClick();
        TextView title = (TextView) root.findViewById(R.id.tv_empty_title);
        TestHelper.waitUntil(() -> activity.getString(R.string.yf_util_state_empty).contentEquals(title.getText()));
        assertEquals(View.GONE, retry.getVisibility());
        assertTrue(goods().getItemCount() == 2);
    }
}
