/*
 * Robolectric test that hosts the discover fragment in a bare FragmentActivity and checks, against
 * ShopServer's state, that its notice and news lists show the first three titles, that a pull to
 * refresh reads the news again, and that its entry views start the right screens. titles forces a
 * measure and layout pass so that rows exist as children before their texts are read; root must be
 * set from the fragment's view before it is called.
 */
package com.valsario.coin.UI.Activities.Main.Discover;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DiscoverFragmentTest {
    private View root;

    /** The titles the list's rows show, joined by "|". */
    private String titles(int listId) {
        RecyclerView list = (RecyclerView) root.findViewById(listId);
        // Exact width of 1080 and unspecified height, so every row is laid out; without this pass
        // a RecyclerView in a test may have no children to read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            // The title is taken from each row's first child, and the texts are joined as "A|B|C".
            text.append(i > 0 ? "|" : "").append(((TextView) ((android.view.ViewGroup) list.getChildAt(i)).getChildAt(0)).getText());
        }
        return text.toString();
    }

    /**
     * Needs at least three items; getJSONObject throws on a shorter array.
     */
    private static String firstTitles(JSONArray items) throws Exception {
        return items.getJSONObject(0).getString("title") + "|" + items.getJSONObject(1).getString("title")
                + "|" + items.getJSONObject(2).getString("title");
    }

    @Test
    public void showsThreeNoticesAndThreeNewsRefreshesAndOpensItsEntries() throws Exception {
        ShopServer server = TestHelper.startServer();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DiscoverFragment fragment = new DiscoverFragment();
        // commitNow runs the transaction at once, so getView returns the created view on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        root = fragment.getView();
        JSONArray notices = server.state.getJSONArray("notices");
        JSONArray news = server.state.getJSONArray("news");
        TestHelper.waitUntil(() -> titles(R.id.rec_notice).equals(firstTitles(notices))
                && titles(R.id.rec_news).equals(firstTitles(news)));

        // pull to refresh asks for both lists again
        news.put(0, new JSONObject().put("id", 99).put("title", "刚刚发布的头条").put("link", ""));
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) root.findViewById(R.id.swipe_container);
        refresh.setRefreshing(true);
        // Reaches the listener kept in SwipeRefreshLayout's private mListener field and calls it
        // directly, as a pull gesture would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        TestHelper.waitUntil(() -> titles(R.id.rec_news).startsWith("刚刚发布的头条|"));
        TestHelper.settle();
        // Once the new list has arrived and work has settled, the spinner must be off.
        assertFalse(refresh.isRefreshing());

        // Parallel arrays: each entry view is clicked and the next started intent must carry the
        // matching screen's action.
        int[] entries = {R.id.tv_more_news, R.id.tv_notice_more, R.id.ll_invite_friend};
        String[] screens = {"News.NewsListActivity", "News.NoticesListActivity", "Me.Invite.InviteFriendsActivity"};
        for (int i = 0; i < entries.length; i++) {
            root.findViewById(entries[i]).performClick();
            assertEquals("com.valsario.coin.UI.Activities." + screens[i],
                    shadowOf(host).getNextStartedActivity().getAction());
        }
    }
}
