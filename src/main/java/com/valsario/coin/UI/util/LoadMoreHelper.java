package com.valsario.coin.UI.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;

/**
 * The load-more row under a RecyclerView of goods: the same row and states as FooterView, added
 * as the adapter's footer, so the footer is always the adapter's last position.
 */
public class LoadMoreHelper {
    public interface OnLoadListener extends FooterView.OnLoadListener {
    }

    public interface OnRetryListener extends FooterView.OnRetryListener {
    }

    private final FooterView.FooterRow row;

    public LoadMoreHelper(Context context, GoodsListAdapter adapter) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_footer, null, false);
        row = new FooterView.FooterRow(context, view);
        adapter.addFooterView(view, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        adapter.setFooterEnabled(true);
    }

    public void setEndText(String text) {
        row.setEndText(text);
    }

    public void setState(int state) {
        row.setState(state);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        row.loadListener = listener;
    }

    public void setOnRetryListener(OnRetryListener listener) {
        row.retryListener = listener;
    }
}
