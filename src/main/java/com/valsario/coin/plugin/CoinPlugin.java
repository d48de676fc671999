/*
 * Contract for parts that the application starts with a context and a JSON argument string, and
 * later stops.
 */
package com.valsario.coin.plugin;

import android.content.Context;

/**
 * A part of the app that the application starts and stops.
 */
public interface CoinPlugin {
    void initPlugin(Context context, String jsonArg);

    void uninitPlugin();
}
