/*
 * Listens for check changes on the RadioGroup and for clicks on each CompoundButton child. The
 * check listener performs the switches, while the click listeners detect taps on the tab that is
 * already current. Each switch is one transaction that hides the old fragment and shows or adds
 * the new one, tagged by its index. Two flags keep the listeners from misreading each other:
 * updatingCheck mutes the check listener while code re-checks a button, and switchedByClick tells
 * a click listener that the same tap has just changed the tab. Fragments and buttons are matched
 * by position, so the fragment list must follow the order of the buttons.
 */
package com.valsario.coin.UI.Views.Fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one fragment per tab of a RadioGroup (the n-th radio button is tab n) in one container.
 * Fragments are added on first selection and then hidden and shown. The listener may refuse a
 * switch; selecting the current tab again invokes the fragment's FragmentCallback.
 */
public class FragmentSwitcher implements RadioGroup.OnCheckedChangeListener {

    public interface TabSelectListener {
        /** false keeps the old tab. */
        boolean canSelectTab(RadioGroup group, int oldIndex, int newIndex);

        void onTabSelected(RadioGroup group, int oldIndex, int newIndex);
    }

    /**
     * Each tag is this prefix plus the tab index, so a restored fragment manager can be searched
     * for each index.
     */
    private static final String TAG_PREFIX = "fragment_switcher_tab_";

    private final FragmentManager fragmentManager;
    private final List<Fragment> fragments;
    private final RadioGroup group;
    private final int containerId;
    private final List<View> tabButtons = new ArrayList<View>();
    /** Fragments already added (a transaction may still be pending, so isAdded() is not used). */
    private final boolean[] added;
    private TabSelectListener tabSelectListener;

    /**
     * Stays -1 until the constructor shows tab 0.
     */
    private int currentIndex = -1;
    /** Set while the group is checked from code, so the change is not handled twice. */
    private boolean updatingCheck;
    /** Set when a click switched the tab, so its click listener does not take it as a reselect. */
    private boolean switchedByClick;

    public FragmentSwitcher(FragmentActivity activity, List<Fragment> fragments, RadioGroup group, int containerId) {
        this.fragmentManager = activity.getSupportFragmentManager();
        this.fragments = fragments;
        this.group = group;
        this.containerId = containerId;
        // Sized from the fragment list, so a button beyond that list never selects a tab.
        this.added = new boolean[fragments.size()];

        // fragments left over from a restored state are replaced by the ones given here
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment old = fragmentManager.findFragmentByTag(TAG_PREFIX + i);
            // Any fragment under this tab's tag that is not the instance given here is removed.
            if (old != null && old != fragments.get(i)) {
                transaction.remove(old);
            }
            // Marks the fragment as a tab so that its onResume and onPause report visibility.
            if (fragments.get(i) instanceof BaseFragment) {
                ((BaseFragment) fragments.get(i)).tabHosted = true;
            }
        }
        // commitAllowingStateLoss lets this run even after the activity's state was saved, at the
        // cost of the change being lost if that state is restored.
        transaction.commitAllowingStateLoss();

        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only CompoundButton children count as tabs, so index is the number of buttons before
            // this one, not the child position.
            if (child instanceof CompoundButton) {
                final int index = tabButtons.size();
                tabButtons.add(child);
                child.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // RadioButton's click listener runs after its check change. A tap that
                        // switched tabs therefore finds switchedByClick set and is not treated as
                        // a reselect, while a tap on the tab that was already current finds it
                        // clear. The flag is cleared in both cases.
                        if (index == currentIndex && !switchedByClick) {
                            onTabReselected();
                        }
                        switchedByClick = false;
                    }
                });
            }
        }
        group.setOnCheckedChangeListener(this);
        // Tab 0 is shown first, and checkButton mutes the check listener, so the first tab causes
        // neither canSelectTab nor onTabSelected.
        showTab(0);
        checkButton(0);
    }

    public void setTabSelectListener(TabSelectListener listener) {
        this.tabSelectListener = listener;
    }

    /** Selects a tab from code (the listener is asked as for a tap). */
    public void selectTab(int index) {
        // An index out of range or equal to the current tab is ignored. check() goes through
        // onCheckedChanged, which asks the listener. switchedByClick is reset afterwards because
        // no click follows a change made from code.
        if (index >= 0 && index < tabButtons.size() && index != currentIndex) {
            group.check(tabButtons.get(index).getId());
            switchedByClick = false;
        }
    }

    public Fragment getCurrentFragment() {
        // currentIndex is set by the constructor, so this returns the fragment currently shown.
        return fragments.get(currentIndex);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // The change is ignored while checkButton is re-checking a button from code.
        if (updatingCheck) {
            return;
        }
        int newIndex = -1;
        // Maps the checked id back to a tab index. An id that belongs to no tab button, such as -1
        // after a cleared check, leaves newIndex at -1.
        for (int i = 0; i < tabButtons.size(); i++) {
            if (tabButtons.get(i).getId() == checkedId) {
                newIndex = i;
                break;
            }
        }
        // A button beyond the fragment list, or a re-check of the current tab, changes nothing.
        if (newIndex < 0 || newIndex >= fragments.size() || newIndex == currentIndex) {
            return;
        }
        int oldIndex = currentIndex;
        if (tabSelectListener != null && !tabSelectListener.canSelectTab(group, oldIndex, newIndex)) {
            // The switch was refused, so the old button is re-checked without triggering the
            // listener again, keeping the group in step with the fragment still shown.
            checkButton(oldIndex);
            return;
        }
        showTab(newIndex);
        if (tabSelectListener != null) {
            tabSelectListener.onTabSelected(group, oldIndex, newIndex);
        }
        // Example: on tab 1, a tap on tab 2 switches here and sets the flag. The click listener
        // that follows sees 2 == currentIndex but finds the flag set, so it clears the flag
        // instead of reporting a reselect.
        switchedByClick = true;
    }

    private void showTab(int index) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // On the first call there is no fragment to hide.
        if (currentIndex >= 0) {
            transaction.hide(fragments.get(currentIndex));
        }
        Fragment target = fragments.get(index);
        // On the first visit the fragment is added with its index tag. Later visits only show it,
        // so its view and state are kept.
        if (added[index]) {
            transaction.show(target);
        } else {
            transaction.add(containerId, target, TAG_PREFIX + index);
            added[index] = true;
        }
        transaction.commitAllowingStateLoss();
        // currentIndex is updated straight after the commit, even though the transaction itself
        // runs later.
        currentIndex = index;
    }

    private void checkButton(int index) {
        if (index < 0 || index >= tabButtons.size()) {
            return;
        }
        // The flag is raised around check() because RadioGroup calls onCheckedChanged
        // synchronously from inside it.
        updatingCheck = true;
        group.check(tabButtons.get(index).getId());
        updatingCheck = false;
    }

    private void onTabReselected() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof BaseFragment) {
            ((BaseFragment) fragment).dispatchCallback();
        }
    }
}
