// Stand-in for the yunfan base library's status-bar helper: switches the window between light (dark icons) and dark status bar.
package com.yunfan.base.widget.statusbar;

import android.app.Activity;
import android.os.Build;
import android.view.View;

@SuppressWarnings("deprecation")
public final class StatusBarUtils {
    private StatusBarUtils() {
    }

    /** light = true: light status bar with dark text and icons. */
    public static void setLightMode(Activity activity, boolean light) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (light) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
