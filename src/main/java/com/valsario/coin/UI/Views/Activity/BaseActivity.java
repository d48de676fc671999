/*
 * Fixes the order of the setup and teardown hooks for every screen, so subclasses only fill in the
 * empty methods they need.
 */
package com.valsario.coin.UI.Views.Activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens. onCreate runs initData (extras, managers, event registration), then
 * initView (plain screens call setContentView there), then initListener; onDestroy runs release
 * (unregister events).
 */
public abstract class BaseActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData comes first so fields it sets are ready when initView builds views, and
        // initListener comes last because it needs those views.
        initData();
        initView();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // release runs before the framework's own destruction of the activity.
        release();
        super.onDestroy();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    protected void initListener() {
    }

    protected void release() {
    }
}
