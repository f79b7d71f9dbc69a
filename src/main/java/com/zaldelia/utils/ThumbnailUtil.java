/*
 * Produces JPEG thumbnail files for images, videos and APK archives, and caches them in a
 * directory from FilePathUtils under a name made from the MD5 of the source path. getThumbnailFile
 * reuses a cached file or calls createThumbnailImage. That method picks a branch with isFileType,
 * builds a Bitmap of the requested size and passes it to conversionFile to write. TYPE_MAP is
 * filled once in the static block and is the only table isFileType consults. Every method blocks
 * on file or decoder I/O.
 */
package com.zaldelia.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileLock;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class ThumbnailUtil {

    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    private static final String TYPE_MUSIC = "music";
    private static final String TYPE_APK = "apk";
    /**
     * Keys must be lower case and begin with a dot, because isFileType looks up the lower-cased
     * text from the last dot. ".mp3" maps to TYPE_MUSIC, but createThumbnailImage has no branch
     * for that type.
     */
    private static Map<String, String> TYPE_MAP = new HashMap<>();

    static {
        TYPE_MAP.put(".mp4", TYPE_VIDEO);
        TYPE_MAP.put(".3gp", TYPE_VIDEO);
        TYPE_MAP.put(".mov", TYPE_VIDEO);
        TYPE_MAP.put(".wmv", TYPE_VIDEO);
        TYPE_MAP.put(".asf", TYPE_VIDEO);
        TYPE_MAP.put(".asx", TYPE_VIDEO);
        TYPE_MAP.put(".rm", TYPE_VIDEO);
        TYPE_MAP.put(".rmvb", TYPE_VIDEO);
        TYPE_MAP.put(".mpg", TYPE_VIDEO);
        TYPE_MAP.put(".mpeg", TYPE_VIDEO);
        TYPE_MAP.put(".mpe", TYPE_VIDEO);
        TYPE_MAP.put(".avi", TYPE_VIDEO);
        TYPE_MAP.put(".dat", TYPE_VIDEO);
        TYPE_MAP.put(".mkv", TYPE_VIDEO);
        TYPE_MAP.put(".flv", TYPE_VIDEO);
        TYPE_MAP.put(".vob", TYPE_VIDEO);
        TYPE_MAP.put(".m4v", TYPE_VIDEO);

        TYPE_MAP.put(".jpeg", TYPE_IMAGE);
        TYPE_MAP.put(".jpg", TYPE_IMAGE);
        TYPE_MAP.put(".png", TYPE_IMAGE);
        TYPE_MAP.put(".bmp", TYPE_IMAGE);
        TYPE_MAP.put(".gif", TYPE_IMAGE);
        TYPE_MAP.put(".webp", TYPE_IMAGE);

        TYPE_MAP.put(".mp3", TYPE_MUSIC);

        //apk
        TYPE_MAP.put(".apk", TYPE_APK);

    }

    /**
     * 生成缩略图（需要自己后台线程添加）
     *
     * @param context       上下文
     * @param path          文件路径
     * @param thumbnailPath 缩略图路径
     * @param width         最终显示宽度
     * @param height        最终显示高度
     * @return 缩略图文件
     */
    public static File createThumbnailImage(Context context, String path, String thumbnailPath, int width, int height) {
        // The bitmap stays null for music, unknown extensions or a failed decode, so
        // conversionFile writes nothing and null is returned.
        Bitmap bitmap = null;
        if (isFileType(path, TYPE_IMAGE)) {
            BitmapFactory.Options options = getScaleOptions(path, width, height);
            bitmap = BitmapFactory.decodeFile(path, options);
            // createScaledBitmap stretches to exactly width by height and does not keep the aspect
            // ratio: a 400x300 photo at 250x250 is scaled by 0.625 across and about 0.83 down.
            if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else if (isFileType(path, TYPE_VIDEO)) {
            bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND);
            if (bitmap != null) bitmap = Bitmap.createScaledBitmap(bitmap, width, height, false);
        } else if (isFileType(path, TYPE_APK)) {
            Drawable drawable = getApkLogo(context, path);
            if (drawable != null) bitmap = getBitmap(drawable, width, height);
        }
        // Output is always JPEG at quality 60 whatever the source, so transparent parts of PNG or
        // icon sources lose their alpha.
        return conversionFile(bitmap, Bitmap.CompressFormat.JPEG, 60, thumbnailPath);
    }

    /**
     * The first decode only fills outWidth and outHeight from the file header. Clearing
     * inJustDecodeBounds afterwards lets the caller reuse the same options for a real pixel decode
     * in ARGB_8888.
     */
    private static BitmapFactory.Options getScaleOptions(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = false;
        return options;
    }

    private static Drawable getApkLogo(Context context, String path) {
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(path,
                PackageManager.GET_ACTIVITIES);
        if (packageInfo == null) return null;
        ApplicationInfo appInfo = packageInfo.applicationInfo;
        // Pointing both source dirs at the archive lets loadIcon find the icon resources in this
        // uninstalled file.
        appInfo.sourceDir = path;
        appInfo.publicSourceDir = path;
        return appInfo.loadIcon(context.getPackageManager());
    }

    private static Bitmap getBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap;
        // A non-positive size falls back to the drawable's intrinsic size; for example, width 0
        // with a 96-pixel icon gives a bitmap 96 pixels wide.
        if (width <= 0) width = drawable.getIntrinsicWidth();
        if (height <= 0) height = drawable.getIntrinsicHeight();
        // Opaque drawables use 16-bit RGB_565 to halve memory, while anything that may be
        // translucent keeps an alpha channel.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565;
        bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 获取已有文件或者生成缩略图文件（需要自己后台线程添加）
     *
     * @param context
     * @param path
     * @return
     */
    public static File getThumbnailFile(Context context, String path) {
        if (TextUtils.isEmpty(path)) return null;
        File file = new File(path);
        if (!file.exists() || file.length() <= 0) return null;
        String thumbnailPath = getThumbnailPath(context, path);
        File thumb = new File(thumbnailPath);
        // A cached file is reused only if it exists and is non-empty. Otherwise a 250x250
        // thumbnail is built, which is null for unsupported types.
        if (!thumb.exists() || thumb.length() <= 0) {
            thumb = createThumbnailImage(context, path, thumbnailPath, 250, 250);
        }
        return thumb;
    }

    /**
     * 删除缩略图
     *
     * @param context
     * @param path
     * @return
     */
    public static boolean deleteThumbnail(Context context, String path) {
        String thumbnailPath = getThumbnailPath(context, path);
        File file = new File(thumbnailPath);
        return file.delete();
    }

    private static String getThumbnailPath(Context context, String path) {
        return FilePathUtils.getSaveThumbnailImagePath(context) + File.separator + getMD5Name(path) + ".bat";
    }

    /**
     * 判断文件类型
     *
     * @param path
     * @param type 文件类型 image、video
     */
    public static boolean isFileType(String path, String type) {
        if (!TextUtils.isEmpty(path)) {
            // Only the text from the last dot counts. '/a/Photo.JPG' gives '.jpg' and so image,
            // while '/a.b/file' gives '.b/file', which is not in TYPE_MAP and yields false.
            int i = path.lastIndexOf(".");
            if (i > -1) {
                String subPath = path.substring(i, path.length());
                String lowerCase = subPath.toLowerCase();
                if (TYPE_MAP.containsKey(lowerCase)) {
                    return TYPE_MAP.get(lowerCase).equals(type);
                }

            }
        }
        return false;
    }


    private static String getMD5Name(String s) {
        if (TextUtils.isEmpty(s)) return s;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            byte[] digests = messageDigest.digest(s.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(digests.length * 2);
            for (byte digest : digests) {
                // Masking with 0xFF turns the signed byte into 0..255, and values under 16 get a
                // leading zero so each byte is two hex digits. Byte 10 gives '0a', byte -1 gives
                // 'ff', and the 16-byte digest gives 32 characters.
                int value = digest & 0xFF;
                if (value < 16) {
                    builder.append("0");
                }
                builder.append(Integer.toHexString(value));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }

    /**
     * Returns null for a null bitmap or when tryLock fails. Otherwise it returns the File for
     * fileFullPath, and IOExceptions are printed rather than thrown.
     */
    public static File conversionFile(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String fileFullPath) {
        File imgFile = null;
        if (bitmap != null) {
            FileOutputStream fileOutputStream = null;
            FileLock fileLock = null;
            try {
                imgFile = new File(fileFullPath);
                // An existing file is replaced. If it cannot be deleted or created, the File is
                // returned without writing.
                if (imgFile.exists() && !imgFile.delete()) return imgFile;
                if (!imgFile.createNewFile()) return imgFile;
                fileOutputStream = new FileOutputStream(fileFullPath);
                // 获取文件锁，未获取到表示目前不可写入
                fileLock = fileOutputStream.getChannel().tryLock();
                if (fileLock == null) return null;
                bitmap.compress(format, quality, fileOutputStream);
                fileOutputStream.flush();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileOutputStream != null) {
                    try {
                        fileOutputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return imgFile;
    }

}
