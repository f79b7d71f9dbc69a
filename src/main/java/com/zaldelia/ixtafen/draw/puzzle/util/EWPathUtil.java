/*
 * Builds path strings for game images, SVG data, configs and share files in three places: external
 * storage under a folder named after the app, paths relative to the assets root, and the app's
 * internal directories from FilePathUtils.getSysFileDirPath. Each method joins a directory and a
 * name with File.separator. The app folder name is read once, when the class loads, from
 * MainApplication.CONTEXT, so that context must already be set the first time any member here is
 * used.
 */
package com.zaldelia.ixtafen.draw.puzzle.util;

import android.content.Context;

import com.zaldelia.ixtafen.draw.puzzle.MainApplication;
import com.zaldelia.utils.FilePathUtils;
import com.zaldelia.utils.PackageUtils;

import java.io.File;

public class EWPathUtil {

    /** 外部存储的图片文件 */
    private static final String EXTERNAL_IMAGE_FILE_NAME = "images";

    /** 外部存储的视频文件 */
    private static final String EXTERNAL_VIDEO_FILE_NAME = "video";

    /** Assets 目录下 数据配置的图片文件 */
    private static final String ASSETS_GAME_RES_IMAGE_DIR = "data/game_res_png";

    /** Assets 目录下 数据配置的SVG文件 */
    private static final String ASSETS_GAME_RES_DATA_DIR = "data/game_res";

    /** 本机位置游戏参数相关配置文件 */
    public static final String LOCATION_GAME_ARG_CONFIG_FILE_NAME = "data/local_game_arg.config";

    /** 本机位置资产相关配置文件 */
    public static final String LOCATION_RES_CONFIG_FILE_NAME = "data/local_res.config";

    // 内部存储路径
    /** 插入的设置文件保存名称 */
    private static final String INSIDE_GAME_CONFIG_FILE_NAME = "config";

    /** 插入的设置资源文件夹名称 */
    private static final String INSIDE_GAME_RES_DIR_NAME = "gameRes";

    /** 插入的设置游戏数据文件夹名称 */
    private static final String INSIDE_GAME_RES_GAME_DIR_NAME = "svg";

    /** 插入的图片数据保存的名称 */
    private static final String INSIDE_PLAY_IMAGE_FILE_NAME = "image";

    /** 插入的预览图片数据存放的文件夹名称 */
    private static final String INSIDE_GAME_RES_IMAGE_DIR_NAME = "image";

    /** 图片分享图片文件 */
    private static final String SHARE_IMAGE_FILE_NAME = "share_image";

    /** 视频分享视频文件 */
    private static final String SHARE_VIDEO_FILE_NAME = "share_video";

    /** 手机应用存储的文件夹名称 */
    private static final String PHONE_PACKAGE_DIR = PackageUtils.getAppName(MainApplication.CONTEXT);

    /**
     * Example: getExternalImagePath("a.png") gives the external directory for "<app name>/images"
     * followed by "/a.png". A null fileName becomes the text "null" through string concatenation.
     */
    public static String getExternalImagePath(String fileName) {
        return FilePathUtils.getExternalStorageDirectory(PHONE_PACKAGE_DIR + File.separator + EXTERNAL_IMAGE_FILE_NAME) + File.separator + fileName;
    }

    /**
     * Same layout as the image path, but under "<app name>/video".
     */
    public static String getExternalVideoPath(String fileName) {
        return FilePathUtils.getExternalStorageDirectory(PHONE_PACKAGE_DIR + File.separator + EXTERNAL_VIDEO_FILE_NAME) + File.separator + fileName;
    }

    /**
     * Asset paths have no leading separator and need no Context, for example
     * "data/game_res_png/x.png".
     */
    public static String getAssetGameImgPath(String fileName) {
        return ASSETS_GAME_RES_IMAGE_DIR + File.separator + fileName;
    }

    /**
     * Example: "a.svg" gives "data/game_res/a.svg".
     */
    public static String getAssetGameSvgPath(String fileName) {
        return ASSETS_GAME_RES_DATA_DIR + File.separator + fileName;
    }

    /** 插入的对应游戏设置信息保存 */
    public static String getGameConfigFilePath(Context context, String fileName) {
        // Resolves inside the internal "config" directory.
        return FilePathUtils.getSysFileDirPath(context, INSIDE_GAME_CONFIG_FILE_NAME) + File.separator + fileName;
    }

    public static String getInsertDataPath(Context context, String fileName) {
        // Uses the same "image" directory as getInsertPreImagePath, so equal file names from the
        // two methods give the same path.
        return FilePathUtils.getSysFileDirPath(context, INSIDE_PLAY_IMAGE_FILE_NAME) + File.separator + fileName;
    }

    public static String getInsertPreImagePath(Context context, String fileName) {
        // Resolves under "image", not under "gameRes/image", because it uses
        // INSIDE_PLAY_IMAGE_FILE_NAME.
        return FilePathUtils.getSysFileDirPath(context, INSIDE_PLAY_IMAGE_FILE_NAME) + File.separator + fileName;
    }

    public static String getGameResImagePath(Context context, String fileName) {
        // The nested "gameRes/image" path is passed to getSysFileDirPath as a single argument.
        return FilePathUtils.getSysFileDirPath(context, INSIDE_GAME_RES_DIR_NAME + File.separator + INSIDE_GAME_RES_IMAGE_DIR_NAME) + File.separator + fileName;
    }

    public static String getGameResSvgPath(Context context, String fileName) {
        // Nested "gameRes/svg" directory, joined the same way as the image variant.
        return FilePathUtils.getSysFileDirPath(context, INSIDE_GAME_RES_DIR_NAME + File.separator + INSIDE_GAME_RES_GAME_DIR_NAME) + File.separator + fileName;
    }

    public static String getInsideShareImageDirPath(Context context) {
        // Returns the directory alone; getInsideShareImagePath appends a file name to it.
        return FilePathUtils.getSysFileDirPath(context, SHARE_IMAGE_FILE_NAME);
    }

    public static String getInsideShareImagePath(Context context, String name) {
        return getInsideShareImageDirPath(context) + File.separator + name;
    }

    public static String getInsideShareVideoDirPath(Context context) {
        return FilePathUtils.getSysFileDirPath(context, SHARE_VIDEO_FILE_NAME);
    }

    public static String getInsideShareVideoPath(Context context, String name) {
        // Example: name "v.mp4" gives the share_video directory followed by "/v.mp4".
        return getInsideShareVideoDirPath(context) + File.separator + name;
    }
}
