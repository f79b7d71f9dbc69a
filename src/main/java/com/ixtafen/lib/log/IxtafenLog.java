/*
 * Writes the library's log lines under the single tag IxtafenLib. Info and event lines appear only
 * while IxtafenCore's debug switch is on; errors are logged always.
 */
package com.ixtafen.lib.log;

import android.util.Log;

import com.ixtafen.lib.core.IxtafenCore;

import java.util.Map;

/** The library's log: info lines only in debug mode, errors always. */
public class IxtafenLog {
    private static final String TAG = "IxtafenLib";

    public static void i(String msg) {
        if (IxtafenCore.isDebug()) Log.i(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void e(String msg, Throwable e) {
        Log.e(TAG, msg, e);
    }

    public static void logLibInfo(String lib, String msg) {
        // Puts the library name in brackets before the message, e.g. "[ads] loaded".
        if (IxtafenCore.isDebug()) Log.i(TAG, "[" + lib + "] " + msg);
    }

    public static void logLibError(String lib, String msg) {
        Log.e(TAG, "[" + lib + "] " + msg);
    }

    public static void logLibError(String lib, String msg, Exception e) {
        Log.e(TAG, "[" + lib + "] " + msg, e);
    }

    public static void logEvent(String tracker, String event, Map<String, ?> params) {
        // The params are printed through the map's toString, e.g. "{popup_id=rate, selection=no}".
        if (IxtafenCore.isDebug()) Log.i(TAG, "[" + tracker + "] event " + event + " " + params);
    }
}
