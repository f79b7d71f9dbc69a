// Stand-in for Umeng's com.umeng.commonsdk.UMConfigure (not served by any registry here).
package com.umeng.commonsdk;

import android.content.Context;

/**
 * Here init only records whether appKey is non-empty; Umeng's init also uses the other arguments,
 * which this stub ignores.
 */
public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean initialized;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        initialized = appKey != null && !appKey.isEmpty();
    }

    public static boolean isInit() {
        return initialized;
    }
}
