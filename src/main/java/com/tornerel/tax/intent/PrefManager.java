package com.tornerel.tax.intent;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class PrefManager {

    public static final String DEFAULT_FILE = "tornerel_tax_prefs";

    private static final PrefManager instance = new PrefManager();

    public static PrefManager getInstance() {
        return instance;
    }

    private SharedPreferences prefs(Context context, String file) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public String getString(Context context, String key) {
        return getString(context, DEFAULT_FILE, key);
    }

    public String getString(Context context, String file, String key) {
        return prefs(context, file).getString(key, "");
    }

    public void putString(Context context, String key, String value) {
        putString(context, DEFAULT_FILE, key, value);
    }

    public void putString(Context context, String file, String key, String value) {
        prefs(context, file).edit().putString(key, value).apply();
    }

    public long getLong(Context context, String key) {
        return prefs(context, DEFAULT_FILE).getLong(key, 0L);
    }

    public void putLong(Context context, String key, long value) {
        prefs(context, DEFAULT_FILE).edit().putLong(key, value).apply();
    }
}
