package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

public class DeviceUtil {

    @SuppressLint("StaticFieldLeak")
    private static Context APP_CONTEXT;

    /**
     * Must be called before the other methods, or APP_CONTEXT is null.
     */
    public static void init(Context context) {
        APP_CONTEXT = context.getApplicationContext();
    }

    /**
     * Version name of this app.
     *
     * @return version name, or an empty string if it can't be read
     */
    public static String getAppVersion() {
        return getAppVersion(APP_CONTEXT.getPackageName());
    }

    /**
     * Version name of the given package.
     *
     * @param packageName package to look up
     * @return version name, or an empty string if it can't be read
     */
    public static String getAppVersion(final String packageName) {
        try {
            // Any lookup failure, such as an unknown package, is swallowed and reported as an
            // empty string.
            PackageInfo pi = APP_CONTEXT.getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? "" : pi.versionName;
        } catch (Exception e) {
        }
        return "";
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }
}
