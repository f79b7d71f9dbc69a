/*
 * Compile-time flags for the app: the provider authority and the debug and beta switches are
 * copied from BuildConfig. Each admin-only switch is false, because it ANDs a false literal with
 * APP_ADMIN. StartTime is the only mutable field and starts at 0.
 */
package com.zaldelia.ixtafen.draw.puzzle.config;

import com.zaldelia.ixtafen.draw.puzzle.BuildConfig;

public class Config {
    public final static String FILE_PROVIDER = BuildConfig.FILE_PROVIDER;
    public static final boolean APP_DEBUG = BuildConfig.APP_DEBUG;
    public static final boolean APP_BETA = BuildConfig.APP_BETA;


    public static final boolean APP_ADMIN = false;
    public static final boolean CAN_RESET = false&&APP_ADMIN;
    public static final boolean SHOW_CONFIG = false&&APP_ADMIN;
    public static final boolean NO_AD = false&&APP_ADMIN;
    public static final boolean SHOW_TRACK = false&&APP_ADMIN;
    public static final boolean INFINITE_GOLD=false&&APP_ADMIN;
    public static final boolean FREE_BUY_PROP=false&&APP_ADMIN;
    public static final boolean SHOW_LIST_NUMBER=false&&APP_ADMIN;

    public static long StartTime = 0;
}
