package com.valsario.coin.UI.Views.RecycleView;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Footer of a PullLeftLoadRecyclerView's adapter; it is told how far the list is pulled past its
 * end and handed to OnPullListener.onLoading when the pull is released far enough.
 */
public abstract class BaseFooterView extends FrameLayout {

    public BaseFooterView(Context context) {
        super(context);
    }

    /** The list is pulled distance px past its end; ready = releasing now loads. */
    public void onPull(float distance, boolean ready) {
    }

    /** The pull ended. */
    public void onReset() {
    }
}
