/*
 * Called once per item each time BannerView rebuilds its pages.
 */
package com.valsario.coin.UI.Views.Banner.holder;

/**
 * Makes a new holder for each page of a BannerView.
 */
public interface BannerAdapterFactory {
    BannerViewHolder createViewHolder();
}
