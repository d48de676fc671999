/*
 * Gives screens a shared toolbar layout. initView inflates it, looks up the back, title and
 * right-button views, and puts the subclass's createContentView() result into the content frame.
 * initListener then routes taps to onBackClick and onRightClick, which subclasses can override. A
 * loading ProgressDialog is shared with subclasses and is dismissed when the activity is
 * destroyed.
 */
package com.valsario.coin.UI.Views.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valsario.coin.R;

/**
 * Screen with a toolbar (back button, title, right button) above the view of createContentView().
 * The title starts as the activity label. loadingDialog exists before initData runs.
 */
public abstract class BaseCustomToolBarActivity extends BaseActivity {

    protected ProgressDialog loadingDialog;

    private View backButton;
    private TextView titleView;
    private TextView rightButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // created before the base runs the hooks, so initData may already use it
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setMessage(getString(R.string.yf_views_loading));
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A dialog that is still showing is dismissed before the activity goes away, so its window
        // is not left attached to a destroyed activity.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    /** The screen's own view, placed under the toolbar. */
    protected abstract View createContentView();

    @Override
    protected void initView() {
        setContentView(R.layout.view_toolbar);
        backButton = findViewById(R.id.iv_toolbar_back);
        titleView = (TextView) findViewById(R.id.tv_toolbar_title);
        rightButton = (TextView) findViewById(R.id.tv_toolbar_right);
        titleView.setText(getTitle());

        // A null content view is allowed and leaves the content frame empty. Otherwise the view
        // fills the frame in both directions.
        View content = createContentView();
        if (content != null) {
            ViewGroup container = (ViewGroup) findViewById(R.id.fl_toolbar_content);
            container.addView(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    protected void initListener() {
        // The listeners are set here because BaseActivity calls initListener after initView, and
        // only then are the button fields assigned.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    /** Toolbar back button; closes the screen unless overridden. */
    protected void onBackClick() {
        finish();
    }

    /** Toolbar right button. */
    protected void onRightClick() {
    }

    /**
     * The toolbar fields are assigned only in initView, so this setter and the ones below must not
     * be called before onCreate has run.
     */
    public void setToolBarTitle(String title) {
        titleView.setText(title);
    }

    public void setRightButtonVisible(boolean visible) {
        rightButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightButtonText(String text) {
        rightButton.setText(text);
    }
}
