/*
 * Hosts a browser child fragment declared in its layout and points it at one fixed page when the
 * view is created. On every resume it switches the status bar to light mode. Its click listener,
 * callback and lifecycle hooks are otherwise empty.
 */
package com.valsario.coin.UI.Activities.Main.YBT;

import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Fragment.BaseFragment;
import com.valsario.coin.UI.Views.Fragment.FragmentCallback;
import com.valsario.coin.UI.Views.Webview.BaseWebview.NFBrowserFragment;
import com.yunfan.base.widget.statusbar.StatusBarUtils;

/**
 * Description：ybt
 */
public class YBTFragment extends BaseFragment implements FragmentCallback {

    private View rootView;
    private NFBrowserFragment browserFragment;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
        }
    };

    @Override
    protected View createView(LayoutInflater inflater) {
        rootView = inflater.inflate(R.layout.fragment_ybt, null);
        // The browser is looked up in the child fragment manager by its layout id. If it is not
        // found, no page is loaded.
        browserFragment = (NFBrowserFragment) getChildFragmentManager().findFragmentById(R.id.nf_browser);
        if(browserFragment != null){
           browserFragment.loadUrl("https://m.store.example/ybtArea");
        }
        return rootView;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void bindListeners() {
        // The fragment registers itself as its own callback, and onCallback does nothing.
        setFragmentCallback(this);
    }

    @Override
    protected void unregisterEvents() {

    }

    @Override
    public void onPaused() {
        super.onPaused();
    }

    @Override
    public void onCallback() {
    }

    @Override
    public void onResumed() {
        super.onResumed();
        // Applied on each resume rather than once, so the light status bar comes back whenever
        // this fragment is shown again.
        StatusBarUtils.setLightMode(getActivity(), true);//设置白底黑字
    }
}
