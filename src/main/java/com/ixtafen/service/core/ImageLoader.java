/*
 * Loads images into an ImageView in the background. load tags the view, then on a pool thread
 * resolves the tag to a local file, downloading http tags through FileDownloader when no cached
 * file exists. getBitmap decodes that file through a shared LruCache that is measured in bytes.
 * loadByLocal drops the bitmap if the view's tag has changed, then posts setImageBitmap to the
 * main thread. A static isDestroy flag stops pending work; onDestroy sets it and empties the
 * cache, and getInstance clears it.
 */
package com.ixtafen.service.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.ixtafen.lib.core.tools.SdkThreadPool;

import java.io.File;

public class ImageLoader {
    private final static int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * Worked example: a 576 MiB heap gives 576 / 9 = 64 MiB, which is a byte budget because sizeOf
     * counts bytes.
     */
    private final static int cacheSize = maxMemory / 9; // 1/9的内存作为图片缓存

    private final static ImageLoader imageLoader = new ImageLoader();
    private final static FileDownloader fileDownloader = new FileDownloader();
    private static LruCache<String, Bitmap> imageLruCache;
    private static boolean isDestroy = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ImageLoader() {
        // The static singleton runs this constructor once, so the cache is built once.
        if (imageLruCache == null) {
            imageLruCache = new LruCache<String, Bitmap>(cacheSize) {

                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }

                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Null or recycled bitmaps count as zero bytes, so they never push other
                    // entries out.
                    return sizeOfBitmap(key, value);
                }

                protected int sizeOfBitmap(String key, Bitmap bitmap) {
                    // 在每次存入缓存的时候调用
                    if (bitmap == null || bitmap.isRecycled()) return 0;
                    return bitmap.getByteCount();
                }
            };
        }
    }

    private Bitmap getBitmap(String path) {
        Bitmap bitmap = imageLruCache.get(path);
        // A recycled cached entry counts as a miss and is replaced by a fresh decode under the
        // same key.
        if (bitmap == null || bitmap.isRecycled()) {
            // Uri.parse(...).getPath() returns the file-system path for both a plain path and a
            // file URI.
            Bitmap decoded = BitmapFactory.decodeFile(Uri.parse(path).getPath());
            // If decoding fails, the null or recycled cached value is returned, and loadByLocal
            // rejects it.
            if (decoded == null || decoded.isRecycled()) return bitmap;
            imageLruCache.put(path, decoded);
            return decoded;
        }
        return bitmap;
    }

    public static ImageLoader getInstance() {
        isDestroy = false;
        return imageLoader;
    }

    private void loadByLocal(ImageView imageView, String path, String tag) {
        Bitmap bitmap = getBitmap(path);
        if (bitmap == null || bitmap.isRecycled()) return;
        // A later load re-tags the view, so a slow earlier request for another image is ignored
        // here.
        if (!tag.equals(imageView.getTag())) return;
        // Clearing the tag means a second completion for the same tag finds no match and is
        // skipped.
        imageView.setTag(null);
        handler.post(() -> {
            // This is checked again on the main thread because onDestroy may run between the post
            // and the callback.
            if (isDestroy) return;
            if (!bitmap.isRecycled()) imageView.setImageBitmap(bitmap);
        });
    }


    public void load(ImageView imageView, String tag) {
        if (isDestroy) return;
        imageView.setTag(tag);
        SdkThreadPool.run(() -> {
            if (isDestroy) return;
            // Any tag starting with "http", https included, is treated as remote; any other tag is
            // used directly as a local path.
            if (tag.startsWith("http")) {
                File file = FileDownloader.getFile(tag);
                if (!file.exists()) {
                    fileDownloader.setCanDownloadSyncLikeFile(true);
                    fileDownloader.download(tag, new FileDownloader.OnDownloadCallback() {
                        @Override
                        public void onDownload(FileDownloader.FileInfo fileInfo, FileDownloader.Result result) {
                            // Only result state 2 leads to display; every other state leaves the
                            // view unchanged.
                            if (result.state == 2) {
                                loadByLocal(imageView, fileInfo.path, fileInfo.url);
                            }
                        }
                    });
                } else {
                    loadByLocal(imageView, file.getAbsolutePath(), tag);
                }
            } else {
                loadByLocal(imageView, tag, tag);
            }
        });
    }

    public void onDestroy() {
        isDestroy = true;
        // Cached bitmaps are only dropped from the cache, not recycled.
        if (imageLruCache.size() > 0) imageLruCache.evictAll();
    }

}
