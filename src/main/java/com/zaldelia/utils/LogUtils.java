/*
 * Thin wrappers over android.util.Log that share one static switch. The switch is on by default
 * and is changed through isDebug, so a single call silences every level.
 */
package com.zaldelia.utils;

import android.util.Log;

import java.util.Arrays;

public class LogUtils {
    private static boolean log = true;

    public static void isDebug(boolean log) {
        LogUtils.log = log;
    }

    public static void verbose(String name, Object... msg) {
        if (log) {
            // The tag is name, and the message repeats it after a dash prefix: verbose("Net", 1,
            // "x") logs "------------Net  [1, x]".
            Log.v(name, "------------" + name + "  " + Arrays.toString(msg));
        }
    }

    public static void debug(String name, Object... msg) {
        if (log) {
            Log.d(name, "------------" + name + "  " + Arrays.toString(msg));
        }
    }

    public static void info(String name, Object... msg) {
        if (log) {
            Log.i(name, "------------" + name + "  " + Arrays.toString(msg));
        }
    }

    public static void warn(String name, Object... msg) {
        if (log) {
            Log.w(name, "------------" + name + "  " + Arrays.toString(msg));
        }
    }

    public static void err(String name, Object... msg) {
        if (log) {
            Log.e(name, "------------" + name + "  " + Arrays.toString(msg));
        }
    }
}
