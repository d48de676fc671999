/*
 * FragmentSwitcher triggers it through BaseFragment.dispatchCallback when the current tab is
 * tapped again.
 */
package com.valsario.coin.UI.Views.Fragment;

/**
 * Registered with BaseFragment.setFragmentCallback; called when the fragment's tab is selected
 * again while it is already shown.
 */
public interface FragmentCallback {
    void onCallback();
}
