/*
 * Tests the award screen: the summary of the total and yesterday's award, the month picker, and
 * the month's award list paged ten at a time, with a failed page retried. setUp adds one award
 * dated yesterday to the seeded 45 and waits for the total of 50, so every test starts with the
 * summary loaded. pickMonth sets the year and month in the picker dialog and waits for the month's
 * row count.
 */
package com.valsario.coin.UI.Activities.Me.Award;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;

/** Seeded awards: 2024-04-01 and 04-30, then one a day from 2024-05-01 to 05-12 (45 in all). */
@RunWith(RobolectricTestRunner.class)
public class ValsarioAwardActivityTest {
    private ValsarioAwardActivity activity;
    private ListView list;
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
        // Yesterday in the server's date format: the current time minus 86400000 ms, which is one
        // day.
        String yesterday = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis() - 86400000L));
        server.state.getJSONArray("awards").put(new JSONObject().put("user_id", TestHelper.USER_ID)
                .put("time", yesterday).put("total_award", 5).put("deal_award", 5));
        activity = Robolectric.buildActivity(ValsarioAwardActivity.class).setup().get();
        list = activity.findViewById(R.id.listview);
        // The 45 seeded plus the added 5 give the 50 waited for.
        TestHelper.waitUntil(() -> "50".equals(text(activity.findViewById(R.id.tv_total_ybt_award))));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private int rows() {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i (from 0) as the list binds it. */
    private View row(int i) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    private String footerText() {
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        // Hidden footer content reads as "", so an idle footer can be told apart from one showing
        // error or end text.
        return footer.findViewById(R.id.ll_footer_content).getVisibility() == View.VISIBLE
                ? text(footer.findViewById(R.id.tv_footer_text)) : "";
    }

    /** Picks year/month in the month picker opened from the month bar's click target. */
    private void pickMonth(int year, int month, int rows) throws Exception {
        ((View) activity.findViewById(R.id.tv_sel_month).getParent()).findViewById(R.id.tv_sel_month_clk).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.np_month_picker_year)).setValue(year);
        ((NumberPicker) dialog.findViewById(R.id.np_month_picker_month)).setValue(month);
        // Confirming applies the year and month set on the two pickers, which reloads the list.
        dialog.findViewById(R.id.tv_month_picker_ok).performClick();
        TestHelper.waitUntil(() -> rows() == rows);
    }

    @Test
    public void showsTheSummaryAndTheAwardsOfThePickedMonthPageByPageRetryingAFailedPage() throws Exception {
        assertEquals("5", text(activity.findViewById(R.id.tv_yesterday_ybt_award)));

        // May 2024 holds 12 awards, and the first page shows 10 of them.
        pickMonth(2024, 5, 10);
        // The month label and its floating copy both show the picked month.
        assertEquals("2024年05月", text(activity.findViewById(R.id.tv_sel_month)));
        assertEquals("2024年05月", text(activity.findViewById(R.id.tv_sel_month_suspend)));
        View newest = row(0);
        // The newest award comes first.
        assertEquals("2024-05-12", text(newest.findViewById(R.id.tv_award_time)));
        assertEquals("5", text(newest.findViewById(R.id.tv_award_total)));
        // The parts add up to the total: 4 + 0.5 + 0.2 + 0.3 = 5.
        assertEquals("4", text(newest.findViewById(R.id.tv_award_deal)));
        assertEquals("0.5", text(newest.findViewById(R.id.tv_award_action)));
        assertEquals("0.2", text(newest.findViewById(R.id.tv_award_agent)));
        assertEquals("0.3", text(newest.findViewById(R.id.tv_award_user)));

        // page 2 fails while the server knows no user; the footer's retry asks page 2 again
        JSONArray users = server.state.getJSONArray("users");
        server.state.put("users", new JSONArray());
        // Scrolls repeatedly until the list asks for page 2 and its failure shows in the footer.
        TestHelper.waitUntil(() -> {
            for (int i = 0; i < 5; i++) {
                list.scrollListBy(list.getHeight());
            }
            return activity.getString(R.string.yf_util_footer_error).equals(footerText());
        });
        server.state.put("users", users);
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).findViewById(R.id.ll_footer_content).performClick();
        TestHelper.waitUntil(() -> rows() == 12);
        // The last of the 12 rows is the oldest, 05-01, and the footer then shows the list end.
        assertEquals("2024-05-01", text(row(11).findViewById(R.id.tv_award_time)));
        assertEquals(activity.getString(R.string.yf_common_list_end), footerText());
    }

    @Test
    public void aMonthHoldsItsFirstAndLastDayAndNoOther() throws Exception {
        // April holds only 04-30 and 04-01, newest first; both fit on one page, so the footer
        // shows the end at once.
        pickMonth(2024, 4, 2);
        assertEquals("2024-04-30", text(row(0).findViewById(R.id.tv_award_time)));
        assertEquals("2024-04-01", text(row(1).findViewById(R.id.tv_award_time)));
        assertEquals(activity.getString(R.string.yf_common_list_end), footerText());
    }
}
