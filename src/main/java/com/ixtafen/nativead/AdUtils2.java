/*
 * Static helpers for the native-ad code: day arithmetic, network and package checks, system
 * property reads through reflection, stream and file copying, and building view and store intents.
 * Most methods catch their own failures and return a fallback such as false, an empty string or
 * "1.0.0" instead of throwing. readFileToString builds on copyChars, and isSystemPropertyTrue
 * builds on getSystemProperty.
 */
package com.ixtafen.nativead;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 工具类
 */
abstract class AdUtils2 {

    private static String lastKey;

    public static boolean isContentUri(String value) {
        return value.startsWith(ContentResolver.SCHEME_CONTENT);
    }

    /**
     * Returns whole days between the given past timestamp and now. Within one calendar year it
     * subtracts day-of-year numbers, so a time late yesterday counts as 1. Across a year boundary
     * it divides the elapsed milliseconds by DAY_IN_MILLIS and truncates. Example: today is day 40
     * and the timestamp falls on day 35, giving 5.
     */
    public static int daysSince(long nowInMillis) {
        Calendar now = Calendar.getInstance();
        int nowYear = now.get(Calendar.YEAR);
        int nowDayOfYear = now.get(Calendar.DAY_OF_YEAR);

        // last is the same Calendar object as now. This works only because the current year and
        // day were read above, before the time is reset.
        Calendar last = now;
        last.setTimeInMillis(nowInMillis);
        int lastYear = last.get(Calendar.YEAR);
        int lastDayOfYear = last.get(Calendar.DAY_OF_YEAR);

        if (nowYear == lastYear) {
            return nowDayOfYear - lastDayOfYear;
        } else {
            return (int) ((System.currentTimeMillis() - nowInMillis) / DateUtils.DAY_IN_MILLIS);
        }
    }

    /**
     * A null manager and no active network both give false.
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if (manager != null) {
            info = manager.getActiveNetworkInfo();
        }

        return info != null && info.isConnected();
    }

    /**
     * The match ignores case, so "1", "TRUE" and "On" all count as true. A failed lookup returns
     * "" from getSystemProperty, which gives false.
     */
    public static boolean isSystemPropertyTrue(String key) {
        String value = getSystemProperty(key).toLowerCase();
        List<String> trueValues = new ArrayList<>();
        trueValues.add("1");
        trueValues.add("true");
        trueValues.add("on");
        return trueValues.contains(value);
    }

    /**
     * Linear rescale, truncated toward zero by the int cast. Example: value 5 in 0..10 mapped to
     * 100..200 gives percent 0.5 and a result of 150. Values outside the input range are
     * extrapolated, not clamped.
     */
    public static int mapRange(double value, double inMin, double inMax, double outMin, double outMax) {
        double inRange = inMax - inMin;
        double percent = (value - inMin) / inRange;
        double outRange = outMax - outMin;
        return (int) (outMin + percent * outRange);
    }

    /**
     * Null is ignored and a close failure is only printed, so callers can use this in cleanup code
     * without another try block.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Creates the app files directory if it is absent, then the named child inside it. The mkdir
     * results are not checked, so the returned File may not exist on disk.
     */
    public static File getOrCreateDirectory(Context context, String name) {
        File folder = context.getFilesDir();
        if(!folder.exists()) folder.mkdir();

        folder = new File(folder, name);
        if(!folder.exists()) folder.mkdir();
        return folder;
    }

    /**
     * Any package the package manager knows gives true, and NameNotFoundException gives false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean result = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if(info != null) result = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return result;
    }

    /**
     * Copies in chunks of 8192 chars until read returns -1 and returns the total copied as a long.
     * Neither stream is closed or flushed, so that stays with the caller.
     */
    public static long copyChars(Reader input, Writer output) throws IOException {
        char[] buffer = new char[8192];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Reads a platform property by reflection on android.os.SystemProperties.get(String). Any
     * failure is printed and turns into "", including a null result, whose toString throws and is
     * caught.
     */
    public static String getSystemProperty(String propName) {
        lastKey = propName;
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method getter = clazz.getMethod("get", String.class);
            return getter.invoke(null, propName).toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Byte version of copyChars, with the same 8192 chunk size and running count, and it also
     * closes nothing.
     */
    public static long copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int n = 0;
        while (-1 != (n = input.read(buffer))) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }

    public static Intent createViewIntent(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        return intent;
    }

    /**
     * Try-with-resources closes the reader. Any error is printed and "" is returned, so an empty
     * file and a failed read look the same.
     */
    public static String readFileToString(File file) {
        try (Reader reader = new BufferedReader(new FileReader(file))) {
            StringWriter sw = new StringWriter();
            copyChars(reader, sw);
            return sw.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back to "1.0.0" when the app's own package cannot be looked up.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "1.0.0";
    }

    /**
     * Builds a Play Store web link for packageName with a referrer, pinned to a store app when one
     * is found. An empty referrer becomes this app's package, and only its last "/" segment is
     * kept. For example, "a/b/c" gives the suffix "&referrer=utm_source%3D<this
     * package>%26utm_content%3Dc".
     */
    public static Intent createMarketIntent(Context context, String packageName, String referrer) {
        Intent marketIntent;
        String targetPack;
        boolean found = false;

        String thisPack = context.getPackageName();
        if (TextUtils.isEmpty(referrer)) {
            referrer = thisPack;
        }
        String[] refs = referrer.split("/");
        referrer = "&referrer=utm_source%3D" + thisPack + "%26utm_content%3D" + refs[refs.length - 1];

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        List<ResolveInfo> mInfos = context.getPackageManager().queryIntentActivities(i, 0);
        targetPack = "com.android.vending";
        if(mInfos != null) {
            for (ResolveInfo rs : mInfos) {
                ActivityInfo activityInfo = rs.activityInfo;
                if(activityInfo != null && activityInfo.packageName != null && activityInfo.packageName.startsWith("com.android")){
                    targetPack = rs.activityInfo.packageName;
                    i.setPackage(targetPack);
                    found = true;
                    break;
                }
            }
        }

        marketIntent  = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName + referrer));
        if(found){
            marketIntent.setPackage(targetPack);
            List<ResolveInfo> vendors = context.getPackageManager().queryIntentActivities(marketIntent, 0);
            // If the chosen store app cannot handle the https link, the intent is rebuilt with no
            // package.
            if(vendors == null || vendors.size() <= 0){
                // 指定的应用商店无法处理时，退回到不指定包名的链接
                marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+packageName + referrer));
            }
        }
        return marketIntent;
    }
}
