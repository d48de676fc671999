/*
 * Robolectric tests for the list that a home model's more view opens, given a type extra. They
 * check paging and the end and error footers, that a row opens its details, and that a refresh
 * with an empty reply keeps the rows already shown and stops the spinner. The adapter's footer and
 * the refresh listener are reached through HomeFragmentTest's reflection helpers.
 */
package com.valsario.coin.UI.Activities.Main.Home;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeModelMoreListActivityTest {
    private HomeModelMoreListActivity activity;

    private void open(int type) {
        Intent intent = new Intent("com.valsario.coin.UI.Activities.Main.Home.HomeModelMoreListActivity");
        intent.putExtra("type", type);
        activity = Robolectric.buildActivity(HomeModelMoreListActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.rv_classify_list);
    }

    /** Goods shown (header and footer not counted). */
    private int goodsCount() {
        // For example, 12 adapter items mean 10 goods.
        return list().getAdapter().getItemCount() - 2;
    }

    private View footer() throws Exception {
        return (View) HomeFragmentTest.field(list().getAdapter(), "footerView");
    }

    private void scrollToEnd() throws Exception {
        // The last adapter position is the footer; scrolling to it triggers the next page.
        list().scrollToPosition(list().getAdapter().getItemCount() - 1);
        TestHelper.settle();
    }

    @Test
    public void modelGoodsArePagedAndOpenTheDetails() throws Exception {
        TestHelper.startServer();
        open(2);
        // Type 2 yields a first page of 10 goods, a second of 2, and then the end text in the
        // footer.
        TestHelper.waitUntil(() -> goodsCount() == 10);
        scrollToEnd();
        TestHelper.waitUntil(() -> goodsCount() == 12);
        assertEquals(activity.getString(R.string.yf_common_list_end),
                ((TextView) footer().findViewById(R.id.tv_footer_text)).getText().toString());

        // Position 1 is the first goods after the header, so the started intent carries the id of
        // adapter item 0.
        list().scrollToPosition(1);
        TestHelper.settle();
        list().findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.valsario.coin.UI.Activities.Goods.GoodsDetailsActivity", details.getAction());
        assertEquals(((GoodsListAdapter) list().getAdapter()).getItem(0).id, details.getLongExtra("id", 0));
    }

    @Test
    public void footerRetryAsksTheFailedPageAndAnEmptyReplyStopsTheSpinner() throws Exception {
        TestHelper.startServer();
        open(2);
        TestHelper.waitUntil(() -> goodsCount() == 10);
        // A stopped server makes the next page fail, and the footer shows the error text.
        TestHelper.startServer().stop();
        scrollToEnd();
        TextView footerText = (TextView) footer().findViewById(R.id.tv_footer_text);
        TestHelper.waitUntil(() -> activity.getString(R.string.yf_util_footer_error).contentEquals(footerText.getText()));
        ShopServer server = TestHelper.startServer();
        // The footer click against a running server asks for the failed page again and brings the
        // count to 12.
        footer().findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> goodsCount() == 12);

        // the model left the home page: its reply is empty
        server.state.put("home_models", new JSONArray());
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) activity.findViewById(R.id.fmm_swipe_container);
        HomeFragmentTest.pullToRefresh(refresh);
        // The spinner must stop even though the reply is empty, and the 12 rows already shown must
        // remain.
        TestHelper.waitUntil(() -> !refresh.isRefreshing());
        assertEquals(12, goodsCount());
    }
}
