/*
 * Hides the soft keyboard of whichever view has focus in the given activity, for use when that
 * screen is closing.
 */
package com.valsario.coin.UI.Views.Activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Helpers for activities.
 */
public final class ActivityHelper {

    private ActivityHelper() {
    }

    /** Called when a screen finishes: closes the soft keyboard its input fields left open. */
    public static void onFinish(Activity activity) {
        // Without a focused view there is no window token to give the input method manager, so the
        // method returns early.
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
