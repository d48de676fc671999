/*
 * Hosts a ShopCardFragment full-screen under a custom toolbar whose right button drives the
 * fragment's edit mode. initView adds the fragment with its status-bar area turned off.
 * initListener subscribes to the fragment's EditStateListener so the button follows it: hidden
 * while the list is empty, and its label switching between the two texts as edit mode flips. Pause
 * and resume are forwarded to the fragment, whose resume reloads the list.
 */
package com.valsario.coin.UI.Activities.Main.ShopCard;

import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.BaseCustomToolBarActivity;

public class ShopCardActivity extends BaseCustomToolBarActivity {

    private ShopCardFragment fragment;

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        super.initView();

        // Shown with the edit label until the fragment's first list result reports whether there
        // is anything to edit.
        setRightButtonVisible(true);
        setRightButtonText("编辑");

        // initListener uses this field without a null check, so it has to be assigned before that
        // runs.
        fragment = new ShopCardFragment();
        // Must be set before the transaction, since the fragment reads this flag only while
        // building its view.
        fragment.setStatBarShown(false);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_root, fragment);
        transaction.commit();
    }

    @Override
    protected void release() {

    }

    @Override
    protected View createContentView() {
        return LayoutInflater.from(this).inflate(R.layout.activity_shop_card, null);
    }

    @Override
    protected void initListener() {
        super.initListener();

        fragment.setEditListener(new ShopCardFragment.EditStateListener() {
            @Override
            public void onEmptyChanged(boolean empty) {
                // An empty list leaves nothing to edit, so the button is hidden; any non-empty
                // result shows it again.
                setRightButtonVisible(!empty);
            }

            @Override
            public void onEditModeChanged(boolean edit) {
                if (edit) {
                    setRightButtonText("完成");
                } else {
                    setRightButtonText("编辑");
                }
            }
        });
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onRightClick() {
        // The label is not changed here; it follows from the onEditModeChanged callback that the
        // fragment fires from setEditMode.
        fragment.toggleEdit();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (fragment != null)
            fragment.onPaused();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The fragment's onResumed drops edit mode and reloads page one, so the list is fresh each
        // time the activity returns.
        if (fragment != null)
            fragment.onResumed();
    }
}
