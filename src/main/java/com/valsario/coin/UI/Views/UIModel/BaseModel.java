package com.valsario.coin.UI.Views.UIModel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A self-contained part of a screen, placed in a layout as a custom view. Each constructor sets
 * mContext and calls init, createView (subclasses inflate into this) and initListener.
 */
public abstract class BaseModel extends FrameLayout {

    protected Context mContext;

    public BaseModel(Context context) {
        super(context);
        setUp(context);
    }

    public BaseModel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp(context);
    }

    public BaseModel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp(context);
    }

    private void setUp(Context context) {
        mContext = context;
        init(context);
        createView(context);
        initListener();
    }

    /** Managers and event registration. */
    protected void init(Context context) {
    }

    protected abstract View createView(Context context);

    protected void initListener() {
    }

    /** Reloads the model's content. */
    public void refresh() {
    }

    /** Owner's teardown: unregister the events of init. */
    public void unregisterEvents() {
    }
}
