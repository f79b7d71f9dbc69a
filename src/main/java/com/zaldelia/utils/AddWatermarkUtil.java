/*
 * Stamps a watermark bitmap onto the bottom-right corner of a source bitmap in place and returns
 * that same source object, which comes back unchanged when either bitmap fails
 * BitmapUtils.isCanUse.
 */
package com.zaldelia.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;

public class AddWatermarkUtil {

    public static int WATER_SPACE = (int) ScreenUtils.dip2px(8f);

    /**
     * 加水印
     * @param src      原图
     * @param watermark 水印
     * @return 加完水印的Bitmap
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {

        if (!BitmapUtils.isCanUse(src)) {
            return src;
        }

        if (!BitmapUtils.isCanUse(watermark)) {
            return src;
        }


        // The canvas writes into src itself, so src must be mutable.
        Canvas canvas = new Canvas(src);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

//        合并第二个图片
        canvas.drawBitmap(watermark, src.getWidth()-watermark.getWidth(), src.getHeight()-watermark.getHeight(), null);
        return src;
    }
}
