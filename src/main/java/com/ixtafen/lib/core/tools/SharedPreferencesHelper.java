/*
 * Reads and writes typed values in one private preferences file, ixtafen_lib, through the
 * application context that IxtafenCore keeps. IxtafenCore.init must run first; otherwise
 * getContext returns null and every call here fails.
 */
package com.ixtafen.lib.core.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixtafen.lib.core.IxtafenCore;

/** The library's own preferences, in the application context that IxtafenCore keeps. */
public class SharedPreferencesHelper {
    private static final String NAME = "ixtafen_lib";

    /**
     * Looks the file up on every call; the platform returns the same cached instance for the same
     * name.
     */
    private static SharedPreferences prefs() {
        return IxtafenCore.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static int getValue(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static float getValue(String key, float defValue) {
        return prefs().getFloat(key, defValue);
    }

    public static long getValue(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read made right
        // after sees the new value.
        prefs().edit().putString(key, value).apply();
    }

    public static void setValue(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static void setValue(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    public static void setValue(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }
}
