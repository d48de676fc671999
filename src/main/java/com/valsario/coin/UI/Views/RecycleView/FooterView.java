package com.valsario.coin.UI.Views.RecycleView;

import android.content.Context;
import android.widget.TextView;

import com.valsario.coin.R;

/**
 * Pull-left footer: a vertical "左滑查看更多" that turns into "释放查看更多" once a release
 * would load.
 */
public class FooterView extends BaseFooterView {

    private final TextView hintView;

    public FooterView(Context context) {
        super(context);
        inflate(context, R.layout.view_pull_left_footer, this);
        hintView = (TextView) findViewById(R.id.tv_pull_left_hint);
    }

    @Override
    public void onPull(float distance, boolean ready) {
        hintView.setText(ready ? R.string.yf_views_pull_left_release : R.string.yf_views_pull_left_more);
    }

    @Override
    public void onReset() {
        hintView.setText(R.string.yf_views_pull_left_more);
    }
}
