/*
 * Inflates the shared view_footer row and hands it to FooterView. It then registers that same root
 * as a full-width, wrap-height footer of the given adapter, so the footer's states show below the
 * goods.
 */
package com.valsario.coin.UI.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.valsario.coin.R;
import com.valsario.coin.UI.Views.Adapter.GoodsListAdapter;

/**
 * The load-more row under a RecyclerView of goods: the same row and states as FooterView, added
 * as the adapter's footer, so the footer is always the adapter's last position.
 */
public class LoadMoreHelper extends FooterView {

    public LoadMoreHelper(Context context, GoodsListAdapter adapter) {
        super(context, LayoutInflater.from(context).inflate(R.layout.view_footer, null, false));
        adapter.addFooterView(root, RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
}
