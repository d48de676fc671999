/*
 * Writes debug lines to logcat, logging a null message as the word null.
 */
package com.valsario.coin.UI.util;

import android.util.Log;

/**
 * Debug log.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg == null ? "null" : msg);
    }
}
