package com.zaldelia.ixtafen.draw.puzzle;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.draw.puzzle.color.by.number";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "googlePlay";
  public static final int VERSION_CODE = 18;
  public static final String VERSION_NAME = "0.9.17";
  public static final Boolean APP_BETA = false;
  public static final Boolean APP_DEBUG = APP_BETA;
  public static final String FILE_PROVIDER = "com.draw.puzzle.color.by.number.provider";
  public static final String SDKX_PLUGIN_VERSION = "1.20.8";
}
