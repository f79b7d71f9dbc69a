/*
 * Turns a Uri from the gallery or a document picker into a file path, or null. getPath sorts the
 * Uri by document authority or by scheme and builds a MediaStore or downloads content Uri where
 * needed. It then hands that Uri to getDataColumn, which reads the _data column of the first
 * matching row. The three authority checks are plain string comparisons on the Uri's authority.
 */
package com.zaldelia.utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

/**
 * 选择图片工具类
 */
public class ImageUtil {
    /**
     * 获取相册图片绝对路径
     */
    @Nullable
    public static String getPath(Context context, Uri uri) {
        // path stays null for document Uris from other authorities, for non-primary storage
        // volumes, and for schemes other than content and file.
        String path = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            if (ImageUtil.isExternalStorageDocument(uri)) {
                // A document id such as "primary:DCIM/a.jpg" becomes the external storage
                // directory plus "/DCIM/a.jpg".
                String[] splits = DocumentsContract.getDocumentId(uri).split(":");
                if ("primary".equalsIgnoreCase(splits[0])) {
                    return Environment.getExternalStorageDirectory() + "/" + splits[1];
                }
            } else if (ImageUtil.isDownloadsDocument(uri)) {
                String documentId = DocumentsContract.getDocumentId(uri);
                try {
                    Uri contentUri = ContentUris
                            .withAppendedId(Uri
                                    .parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    path = ImageUtil.getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    LogUtils.err("ImageUtil.class", "getPath", e.getMessage());
                    path = null;
                }
            } else if (ImageUtil.isMediaDocument(uri)) {
                // An id like "image:42" selects the images table and binds 42 to the _id
                // placeholder. A type other than image, video or audio leaves contentUri null.
                String[] strings = DocumentsContract.getDocumentId(uri).split(":");
                String type = strings[0];
                Uri contentUri = null;
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                String selection = "_id=?";
                String[] selectionArgs = new String[]{strings[1]};
                path = ImageUtil.getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Other content Uris are queried directly for their _data column.
            path = ImageUtil.getDataColumn(context, uri, null, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            path = uri.getPath();
        }
        return path;
    }

    /**
     * Uri的authority是否为外部存储文件
     */
    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Uri的authority是否为下载文件
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Uri的authority是否为媒体文件
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * 获取Uri的真实路径，并将真实路径返回
     *
     * @param context 上下文参数
     * @param uri     定位地址
     * @return String uri的真实路径
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Returns the _data value of the first row. It returns null when the cursor is null or
        // empty, or when any exception occurs, which is logged. The cursor is closed in every
        // case.
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {"_data"};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } catch (Exception e) {
            LogUtils.err("ImageUtil.class", "getDataColumn", e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

}
