/*
 * Writes every message at debug level to Android's Log, under the caller's tag.
 */
package com.ralvodex.sdk.purchase.e;

import android.util.Log;

public class SdkLogger {
    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }
}
