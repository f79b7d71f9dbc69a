/*
 * Totals the app's foreground time across runs by counting started activities. The first start
 * records the moment the app came forward and marks a day of use; the last stop saves the running
 * total to preferences. getLifeTime adds the current stretch to the saved total while the app is
 * in front. IxtafenCore.init registers these callbacks.
 */
package com.ixtafen.lib.sdk.helper;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

/** Adds up the time the app has spent in the foreground, over all its runs. */
public class LifeTimeHelper {
    private static final String KEY_LIFE_TIME = "ixtafen_core_life_time";
    private static int startedActivities;
    private static long foregroundSince;

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // When one activity opens another, the new one starts before the old one stops, so
                // the count does not reach zero in between and the stretch is not split.
                if (startedActivities++ == 0) {
                    foregroundSince = SystemClock.elapsedRealtime();
                    IxtafenCore.getAppInfo().markActive();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The guard ignores a stop that has no matching start, such as an activity started
                // before the callbacks were registered, so the count never goes below zero.
                if (startedActivities > 0 && --startedActivities == 0) {
                    // Saves before clearing foregroundSince, because getLifeTime needs it to add
                    // the stretch just ended. For example, 60000 ms saved plus 15000 ms in front
                    // stores 75000.
                    SharedPreferencesHelper.setValue(KEY_LIFE_TIME, getLifeTime());
                    foregroundSince = 0;
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
            @Override public void onActivityResumed(Activity activity) {}
            @Override public void onActivityPaused(Activity activity) {}
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            @Override public void onActivityDestroyed(Activity activity) {}
        });
    }

    /** Milliseconds in the foreground so far, this run included. */
    public static long getLifeTime() {
        long saved = SharedPreferencesHelper.getValue(KEY_LIFE_TIME, 0L);
        // Zero means the app is in the background, where the saved total already includes every
        // stretch.
        return foregroundSince == 0 ? saved : saved + SystemClock.elapsedRealtime() - foregroundSince;
    }
}
