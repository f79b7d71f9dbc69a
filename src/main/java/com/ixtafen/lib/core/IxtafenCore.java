package com.ixtafen.lib.core;

import android.app.Application;
import android.content.Context;

import com.ixtafen.lib.core.config.SdkLocalConfig;
import com.ixtafen.lib.core.info.AppInfo;
import com.ixtafen.lib.sdk.helper.LifeTimeHelper;

/**
 * Entry of the Ixtafen library core: the application context, the debug switch, the local config
 * (app id, secret, channel, plugin switches) and the app's install and use data.
 */
public class IxtafenCore {
    private static Context context;
    private static boolean debug;
    /**
     * Made when the class loads, so the config can be set before init.
     */
    private static final SdkLocalConfig sdkLocalConfig = new SdkLocalConfig();
    private static AppInfo appInfo;

    /** Keeps the application context and starts counting the app's time in the foreground. */
    public static void init(Context ctx) {
        // The application context is kept, not the caller's, so this static field holds no
        // activity.
        context = ctx.getApplicationContext();
        // The context is cast to Application. init must run before SharedPreferencesHelper or
        // getAppInfo are used, as both read this context.
        LifeTimeHelper.init((Application) context);
    }

    public static Context getContext() {
        return context;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static SdkLocalConfig getSdkLocalConfig() {
        return sdkLocalConfig;
    }

    public static String getIxtafenAppId() {
        return sdkLocalConfig.getIxtafenAppId();
    }

    public static String getIxtafenAppSecret() {
        return sdkLocalConfig.getIxtafenAppSecret();
    }

    public static String getChannel() {
        return sdkLocalConfig.getChannel();
    }

    /**
     * Made once, on first use; its constructor records the first-run data and counts today as
     * used.
     */
    public static synchronized AppInfo getAppInfo() {
        if (appInfo == null) appInfo = new AppInfo(context);
        return appInfo;
    }
}
