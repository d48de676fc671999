/*
 * Reads the page extra in initData and falls back to 0 when it lies outside the range of TITLES.
 * That value is then both the toolbar title index and the fragment's list type. The fragment gets
 * its type before it is added to fl_container inside activity_order_list.
 */
package com.valsario.coin.UI.Activities.Order.OrderList;

import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;

/**
 * 我的订单: the orders of one state, by the extra "page" (0 all, 1 unpaid, 2 paid awaiting
 * shipment, 3 shipped awaiting receipt, 4 completed), which is the list type of OrderListFragment.
 */
public class OrderListActivity extends BaseCustomToolBarActivity {
    private static final String[] TITLES = {"全部订单", "待付款", "待发货", "待收货", "已完成"};

    private int page = 0;
    private OrderListFragment listFragment;

    @Override
    protected void initData() {
        page = getIntent().getIntExtra("page", 0);
        // Example: page 7 or -1 would index past TITLES, so both become 0, which is the all-orders
        // list.
        if (page < 0 || page >= TITLES.length) {
            page = 0;
        }
    }

    @Override
    protected void initView() {
        super.initView();
        setToolBarTitle(TITLES[page]);
        listFragment = new OrderListFragment();
        listFragment.setListType(page);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fl_container, listFragment);
        transaction.commit();
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_order_list, null);
    }
}
