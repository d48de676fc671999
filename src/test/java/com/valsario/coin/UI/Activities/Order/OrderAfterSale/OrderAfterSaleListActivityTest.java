/*
 * Checks the after-sale list screen against a local shop server that the test starts and logs into
 * before each test. The test waits for the list to load, reads the single row's texts, opens the
 * seller-contact dialog, and confirms it. It then reads order 50003 straight from the server's
 * JSON state to check the stored after-sale status.
 */
package com.valsario.coin.UI.Activities.Order.OrderAfterSale;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valsario.coin.R;
import com.valsario.coin.TestHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class OrderAfterSaleListActivityTest {
    private ShopServer server;

    @Before
    public void setUp() throws Exception {
        server = TestHelper.startServer();
        TestHelper.login(server);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAfterSaleOrdersAndContactsTheSeller() throws Exception {
        OrderAfterSaleListActivity activity = Robolectric.buildActivity(OrderAfterSaleListActivity.class).setup().get();
        ListView listView = (ListView) activity.findViewById(R.id.list_view);
        // The adapter is only set once loading has finished, and the list counts footer views too,
        // so they are subtracted to count only order rows.
        TestHelper.waitUntil(() -> listView.getAdapter() != null
                && listView.getAdapter().getCount() - listView.getFooterViewsCount() == 1);
        // A null convertView makes the adapter build a fresh row, so the texts read here come from
        // the adapter's current data.
        View row = listView.getAdapter().getView(0, null, listView);
        assertEquals("机械键盘 87键", text(row, R.id.tv_goods_name));
        assertEquals("处理中", text(row, R.id.tv_order_state));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_order_after_sale_contact_busi).getVisibility());

        row.findViewById(R.id.tv_order_after_sale_contact_busi).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The seller's phone is filled in after the dialog opens, so the test polls the dialog's
        // decor view instead of reading it once.
        TestHelper.waitUntil(() -> "电话：13900139000".equals(text(dialog.getWindow().getDecorView(),
                R.id.tv_order_after_sale_busi_phone)));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(dialog.isShowing());
        // settle lets the request started by OK finish before the server state is read.
        TestHelper.settle();
        assertEquals(1, ShopServer.findById(server.state.getJSONArray("orders"), 50003).getInt("sale_status"));
    }
}
