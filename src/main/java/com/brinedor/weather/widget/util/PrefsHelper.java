/*
 * Static accessors over one private SharedPreferences file, reading and writing strings, booleans
 * and longs by key. Every write goes through apply, so a read in the same process sees the new
 * value at once while the disk write happens later. The getPref and setPref overloads reach the
 * same file, either through the typed methods or directly, so both naming styles address the same
 * keys.
 */
package com.brinedor.weather.widget.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PrefsHelper {

    /**
     * Every accessor opens this one name, so changing it would point them all at a different,
     * empty file.
     */
    private static final String PREFS_NAME = "weather_widget";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getPref(Context context, String key, String defValue) {
        return getString(context, key, defValue);
    }

    public static boolean getPref(Context context, String key, boolean defValue) {
        return getBoolean(context, key, defValue);
    }

    public static void setPref(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static long getPref(Context context, String key, long defValue) {
        return prefs(context).getLong(key, defValue);
    }

    public static void setPref(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }
}
