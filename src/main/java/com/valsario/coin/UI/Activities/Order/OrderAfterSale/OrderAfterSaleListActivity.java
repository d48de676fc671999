/*
 * Hosts an OrderListFragment set to list type 5 inside the ll_root container of the inflated
 * after-sale layout, and the back button just finishes the activity.
 */
package com.valsario.coin.UI.Activities.Order.OrderAfterSale;

import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Activities.Order.OrderList.OrderListFragment;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;

/**
 * 售后订单列表
 */
public class OrderAfterSaleListActivity extends BaseCustomToolBarActivity {
    private OrderListFragment listFragment;

    @Override
    protected void initData() {
    }

    @Override
    protected void initView() {
        super.initView();
        // setListType is called before the transaction adds the fragment, so the type is already
        // set when the fragment is attached. The add is committed at once and not put on the back
        // stack.
        listFragment = new OrderListFragment();
        listFragment.setListType(5);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_root, listFragment);
        transaction.commit();
    }

    @Override
    protected void release() {
    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_order_after_sale, null);
    }

    @Override
    protected void initListener() {
        super.initListener();
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
