/*
 * Builds directory paths for caches, app files, downloads, pictures and movies. Internal paths
 * come from the application context. The external app-specific path is null when storage is
 * unusable. Public-storage folders and subfolders of files are created on demand, replacing a
 * plain file of the same name.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FilePathUtils {

    private static final String CACHE_DIR = "d_cache";



    /**
     * Get the app cache directory.
     *
     * @param context The context to use
     * @return The cache dir
     */
    public static String getCachePath(Context context) {
        return context.getApplicationContext().getCacheDir().getPath();
    }

    /**
     * 硬盘路径
     */
    public static String getExternalFilesDirPath(Context context, final String type) {
        String cachePath = null;
        // External storage is used when it is mounted or is built in and non-removable.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File f = context.getExternalFilesDir(type);
            if (f != null) {
                cachePath = f.getPath();
            }
        }
        // Null when storage is unusable or getExternalFilesDir returned null, so callers such as
        // getSavePath must check.
        return cachePath;
    }

    public static String getExternalStorageDirectory(final String type) {
        File f = Environment.getExternalStoragePublicDirectory(type);
        String cachePath = f.getPath();
        File file = new File(cachePath);
        // a plain file in the way is deleted, then the directory is created
        if (!((file.exists() && (!file.exists() || file.isDirectory() || !file.delete()))) && file.mkdirs()) {
            return file.getPath();
        }
        // The same path is returned whether or not mkdirs succeeded, so the directory may not
        // exist.
        return file.getPath();
    }

    public static String getSavePath(Context context) {
        return getExternalFilesDirPath(context, Environment.DIRECTORY_DOWNLOADS);
    }

    public static String getFilesPath(Context context) {
        return context.getApplicationContext().getFilesDir().getPath();
    }

    public static String getSysFileDirPath(Context context, final String fold) {
        String path = getFilesPath(context);
        File file = new File(path, fold);
        // true only when the path already is a directory, or is a plain file that could not be
        // deleted; either way mkdirs is skipped.
        boolean result = file.exists() && (!file.exists() || file.isDirectory() || !file.delete());
        if (!result && file.mkdirs()) {
            return file.getPath();
        }
        // Returned even if mkdirs failed.
        return file.getPath();
    }


    public static String getSaveThumbnailImagePath(Context context) {
        return getExternalFilesDirPath(context, Environment.DIRECTORY_PICTURES);
    }

    public static String getSaveSDCardImagePath() {
        return getExternalStorageDirectory(Environment.DIRECTORY_PICTURES);
    }

    public static String getSaveSDCardVideoPath() {
        return getExternalStorageDirectory(Environment.DIRECTORY_MOVIES);
    }
}
