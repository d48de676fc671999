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
    /**
     * Kept so the same fragment instance configured below is the one attached to the root layout.
     */
    private OrderListFragment listFragment;

    @Override
    protected void initManagers() {
    }

    @Override
    protected void initViews() {
        super.initViews();
        listFragment = new OrderListFragment();
        // The list type is set before the fragment is handed to the transaction.
        listFragment.setListType(5);
        FragmentTransaction transaction = getSupportFragmentManager().a();
        transaction.a(R.id.ll_root, listFragment);
        transaction.d();
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected View getContentView() {
        // Inflated with no parent, so the root's layout_ attributes in this layout are not applied
        // here.
        return LayoutInflater.from(this).inflate(R.layout.activity_order_after_sale, null);
    }

    @Override
    protected void initExtra() {
    }

    @Override
    protected void bindListeners() {
        super.bindListeners();
    }

    @Override
    protected void onBackClick() {
        finish();
    }
}
