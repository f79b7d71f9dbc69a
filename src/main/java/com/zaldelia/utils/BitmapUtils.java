/*
 * Static entry points that forward each call unchanged to BitmapUtil.INSTANCE.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    public static boolean isCanUse(Bitmap bitmap) {
        return BitmapUtil.INSTANCE.isCanUse(bitmap);
    }

    public static void recycle(Bitmap... bitmaps) {
        BitmapUtil.INSTANCE.recycle(bitmaps);
    }
}
