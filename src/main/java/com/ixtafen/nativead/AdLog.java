/*
 * Writes logcat messages under one tag for the ad code. Debug and info output depends on a system
 * property that is read once, when the class loads. Warnings are always written.
 */
package com.ixtafen.nativead;

import android.util.Log;

abstract class AdLog {

    static boolean debugEnabled = "1".equals(AdUtils2.getSystemProperty("debug.nativead.log"));

    public static void debug(String msg) {
        if (debugEnabled) {
            Log.d("NativeAd", msg);
        }
    }

    public static void info(String msg) {
        logInfo(msg, false);
    }

    /**
     * Passing ignoreDebugTag as true writes the info message even when the debug property is off.
     */
    public static void logInfo(String msg, boolean ignoreDebugTag) {
        if (debugEnabled || ignoreDebugTag) {
            Log.i("NativeAd", msg);
        }
    }

    public static void warn(String msg) {
        Log.w("NativeAd", msg);
    }

}
