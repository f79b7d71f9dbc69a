/*
 * Records install and usage facts in the library's preferences and reports them. The first-run
 * date and version name are written only once, by the first instance ever built. Each new calendar
 * day adds one to the active-day count. IxtafenCore builds a single instance lazily, and
 * LifeTimeHelper calls markActive whenever the app comes to the foreground, so days are counted
 * even when the process keeps running.
 */
package com.ixtafen.lib.core.info;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ixtafen.lib.core.IxtafenCore;
import com.ixtafen.lib.core.tools.SharedPreferencesHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's version and channel now, the date and version it was first run with, and on how many
 * days it was used. Dates are "yyyy-MM-dd" in local time.
 */
public class AppInfo {
    private static final String KEY_FIRST_DATE = "ixtafen_core_first_date";
    private static final String KEY_FIRST_VER_NAME = "ixtafen_core_first_ver_name";
    private static final String KEY_ACTIVE_DAYS = "ixtafen_core_active_days";
    private static final String KEY_LAST_ACTIVE_DATE = "ixtafen_core_last_active_date";

    private final String nowVerName;

    public AppInfo(Context context) {
        String verName = "";
        try {
            verName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        // getPackageInfo may throw or return a null versionName; both cases leave an empty string,
        // so getNowVerName never returns null.
        nowVerName = verName == null ? "" : verName;
        // The stored first date also marks that a first run has happened, which is why the first
        // version name is written only together with it.
        if (SharedPreferencesHelper.getValue(KEY_FIRST_DATE, null) == null) {
            SharedPreferencesHelper.setValue(KEY_FIRST_DATE, today());
            SharedPreferencesHelper.setValue(KEY_FIRST_VER_NAME, nowVerName);
        }
        markActive();
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
    }

    /** Counts today as a day of use, once. */
    public synchronized void markActive() {
        String today = today();
        // Compares today with the last stored day, so several calls on one day add only one. A day
        // with no call adds nothing, which makes the count days of use rather than days since
        // install.
        if (!today.equals(SharedPreferencesHelper.getValue(KEY_LAST_ACTIVE_DATE, null))) {
            SharedPreferencesHelper.setValue(KEY_LAST_ACTIVE_DATE, today);
            SharedPreferencesHelper.setValue(KEY_ACTIVE_DAYS, SharedPreferencesHelper.getValue(KEY_ACTIVE_DAYS, 0) + 1);
        }
    }

    public String getNowVerName() {
        return nowVerName;
    }

    public String getNowChannel() {
        return IxtafenCore.getChannel();
    }

    /**
     * Falls back to today's date if the key is absent.
     */
    public String getFirstDate() {
        return SharedPreferencesHelper.getValue(KEY_FIRST_DATE, today());
    }

    public String getFirstVerName() {
        return SharedPreferencesHelper.getValue(KEY_FIRST_VER_NAME, nowVerName);
    }

    public int getActiveDays() {
        return SharedPreferencesHelper.getValue(KEY_ACTIVE_DAYS, 0);
    }
}
