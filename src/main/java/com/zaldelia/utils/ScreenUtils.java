/*
 * Reports screen metrics and converts between dp, sp and pixels using the current display metrics.
 * The no-argument methods read a static application context set by init, so init must run first;
 * the overloads taking a Context work without it. The tablet flag is computed once in init.
 */
package com.zaldelia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtils {

    /**
     * Set by init; stays false until then.
     */
    private static boolean IS_PAD = false;
    @SuppressLint("StaticFieldLeak")
    private static Context APP_CONTEXT;

    public static void init(Context context) {
        APP_CONTEXT = context.getApplicationContext();

        int screenSize = APP_CONTEXT.getResources().getConfiguration().screenLayout;
        // Keeps only the size bits of screenLayout; large and xlarge layouts count as a tablet.
        screenSize &= Configuration.SCREENLAYOUT_SIZE_MASK;
        IS_PAD = screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isPad() {
        return IS_PAD;
    }


    public static int getScreenWidth() {
        return APP_CONTEXT.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return APP_CONTEXT.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return APP_CONTEXT.getResources().getDisplayMetrics().density;
    }

    public static float dip2px(float dip) {
        final float density = getDensity();
        // Adds 0.5 as a rounding offset but returns a float, so it rounds only when the caller
        // truncates. Example: density 1.5 and 3 dip give 4.5 + 0.5 = 5.0.
        return dip * density + 0.5f;
    }

    public static float px2dip(float px) {
        final float density = getDensity();
        return px / density + 0.5f;
    }

    public static float px2sp(float pxValue) {
        final float fontScale = APP_CONTEXT.getResources().getDisplayMetrics().scaledDensity;
        // Unlike the other conversions, this truncates to int before returning, giving the nearest
        // whole sp. Example: 31 px at scaledDensity 2.0 gives 15.5 + 0.5 = 16.0, truncated to 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static float sp2px(float spValue) {
        final float scale = APP_CONTEXT.getResources().getDisplayMetrics().scaledDensity;
        return spValue * scale + 0.5f;
    }

    public static float dimensionDp2Dip(float px) {
        // Divides by density with no rounding offset.
        return px / getDensity();
    }

    public static float dip2px(Context context, float dpValue) {
        return dpValue * getDensity(context) + 0.5f;
    }

    /**
     * Same size check as init, but computed from the given context on each call and not cached.
     */
    public static boolean isPad(Context context) {
        int screenLayout =
                context.getApplicationContext().getResources().getConfiguration().screenLayout;
        screenLayout = screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static float getDensity(Context context) {
        return context.getApplicationContext().getResources().getDisplayMetrics().density;
    }
}
