/*
 * Passes info messages straight to Android's Log.i under the caller's tag.
 */
package com.ixtafen.service.core;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
