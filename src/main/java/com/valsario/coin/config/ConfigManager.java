/*
 * Reads and writes settings in the private SharedPreferences file named config. Every write goes
 * through apply, so a read on the same preferences sees it at once while the disk write may still
 * be pending.
 */
package com.valsario.coin.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key/value settings, kept in SharedPreferences.
 */
public class ConfigManager {
    private final SharedPreferences prefs;

    public ConfigManager(Context context) {
        prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /**
     * The double is stored as a string, so it has to be read back as a string. Calling getInt on
     * this key would throw ClassCastException.
     */
    public void setValue(String key, double value) {
        prefs.edit().putString(key, String.valueOf(value)).apply();
    }
}
