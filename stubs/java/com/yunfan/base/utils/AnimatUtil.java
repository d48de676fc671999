// Stand-in for the yunfan base library's animation helper: fades a view in (shown) or out (then gone).
package com.yunfan.base.utils;

import android.view.View;

public final class AnimatUtil {
    public enum AnimationState { STATE_SHOW, STATE_HIDDEN }

    private AnimatUtil() {
    }

    public static void animate(final View view, AnimationState state, long durationMs) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        if (state == AnimationState.STATE_SHOW) {
            if (view.getVisibility() != View.VISIBLE) {
                view.setAlpha(0f);
                view.setVisibility(View.VISIBLE);
            }
            view.animate().alpha(1f).setDuration(durationMs).start();
        } else {
            view.animate().alpha(0f).setDuration(durationMs).withEndAction(new Runnable() {
                @Override
                public void run() {
                    view.setVisibility(View.GONE);
                }
            }).start();
        }
    }
}
