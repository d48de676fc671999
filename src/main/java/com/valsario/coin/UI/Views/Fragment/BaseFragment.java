/*
 * Turns the fragment's view lifecycle into fixed hooks and produces a visibility signal, onResumed
 * and onPaused, from hide and show events and, for tabs, from resume and pause. FragmentSwitcher
 * sets tabHosted and calls dispatchCallback when the tab is reselected. The callback is stored
 * here and invoked only if one was set.
 */
package com.valsario.coin.UI.Views.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. onCreateView runs initData, createView and bindListeners in that
 * order; onDestroyView runs unregisterEvents. onResumed / onPaused mark the fragment becoming
 * visible / hidden: on show and hide (onHiddenChanged), on resume and pause while it is shown in a
 * FragmentSwitcher tab, and whenever an owner forwards its own onResume / onPause.
 */
public abstract class BaseFragment extends Fragment {

    private FragmentCallback fragmentCallback;
    /** Set by FragmentSwitcher: the fragment then follows its activity's resume and pause. */
    boolean tabHosted;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initData runs on every onCreateView, so it runs again whenever the view is recreated. It
        // pairs with unregisterEvents in onDestroyView.
        initData();
        View view = createView(inflater);
        bindListeners();
        return view;
    }

    @Override
    public void onDestroyView() {
        unregisterEvents();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onPaused();
        } else {
            onResumed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden tab is skipped because onHiddenChanged already reported it as paused. A
        // fragment that is not a tab gets no call here.
        if (tabHosted && !isHidden()) {
            onResumed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // As in onResume: only a tab that is shown reports the pause here.
        if (tabHosted && !isHidden()) {
            onPaused();
        }
    }

    /** Managers and event registration; runs before createView. */
    protected void initData() {
    }

    /** The fragment's view. */
    protected abstract View createView(LayoutInflater inflater);

    /** Listeners on the views of createView. */
    protected void bindListeners() {
    }

    /** Teardown: unregister the events of initData. */
    protected void unregisterEvents() {
    }

    /** The fragment became visible. */
    public void onResumed() {
    }

    /** The fragment was hidden. */
    public void onPaused() {
    }

    public void setFragmentCallback(FragmentCallback callback) {
        this.fragmentCallback = callback;
    }

    /** Invoked by FragmentSwitcher when this fragment's tab is selected again. */
    void dispatchCallback() {
        // With no callback set, a reselect is ignored.
        if (fragmentCallback != null) {
            fragmentCallback.onCallback();
        }
    }
}
