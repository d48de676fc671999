/*
 * BannerView calls createItemView and then, straight away, bindItem with the item's index and
 * value, once per item on each rebuild.
 */
package com.valsario.coin.UI.Views.Banner.holder;

import android.content.Context;
import android.view.View;

/**
 * One page of a BannerView: creates the page view once, then binds an item into it.
 */
public interface BannerViewHolder<T> {
    View createItemView(Context context);

    void bindItem(Context context, int position, T item);
}
