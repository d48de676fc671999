package com.valsario.coin.UI.Views.Webview;

import android.support.v4.app.Fragment;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Activity.BaseActivity;
import com.valsario.coin.UI.Views.Webview.BaseWebview.NFBrowserFragment;

/**
 * Shows the web page of the intent extra "url" in an NFBrowserFragment. Back goes back in the
 * page history first.
 */
public class NFBrowserActivity extends BaseActivity {

    private String url;
    private NFBrowserFragment browserFragment;

    @Override
    protected void initData() {
        url = getIntent().getStringExtra(NFBrowserFragment.ARG_URL);
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_browser);
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.fl_container);
        if (existing instanceof NFBrowserFragment) {
            browserFragment = (NFBrowserFragment) existing;
        } else {
            browserFragment = NFBrowserFragment.newInstance(url);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, browserFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        if (browserFragment != null && browserFragment.goBack()) {
            return;
        }
        super.onBackPressed();
    }
}
