/*
 * Loads images shrunk to roughly a requested size and makes transformed copies of bitmaps. Both
 * decode paths read the source twice. A bounds-only pass fills outWidth and outHeight,
 * getFitInSampleSize turns them into a shrink factor, and a real decode then uses that factor.
 * rotate and mirror copy the whole bitmap through a Matrix with filtering and leave the source
 * bitmap as it is.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.net.Uri

object BitmapUtil {


    /**
     * The factor stays 1 unless the image is larger than the request on either side. Otherwise it
     * takes the smaller of the two rounded ratios: for example, 4000x3000 into 1000x1000 gives
     * min(4, 3) = 3.
     */
    fun getFitInSampleSize(reqWidth: Int, reqHeight: Int, options: BitmapFactory.Options): Int {
        val width = options.outWidth
        val height = options.outHeight
        var inSampleSize = 1
        if (width > reqWidth || height > reqHeight) {
            inSampleSize = Math.min(Math.round(width.toFloat() / reqWidth.toFloat()), Math.round(height.toFloat() / reqHeight.toFloat()))
        }
        return inSampleSize
    }

    fun mirror(rawBitmap: Bitmap, degree: Float): Bitmap {
        var matrix = Matrix()
        matrix.postScale(-1.0f, 1.0f) // 镜像水平翻转
        // The flip is applied before the rotation, so the rotation acts on the already mirrored
        // image.
        matrix.postRotate(degree)
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)
    }

    fun isCanUse(bitmap: Bitmap?): Boolean {
        return !(bitmap == null || bitmap.isRecycled)
    }

    fun recycle(vararg bitmaps: Bitmap) {
        bitmaps.forEach {
            if (isCanUse(it))
                it.recycle()
        }
    }

    fun getFitSampleBitmap(file_path: String, width: Int, height: Int): Bitmap? {
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(file_path, options)
        options.inSampleSize = getFitInSampleSize(width, height, options)
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFile(file_path, options)
    }
    fun getFitSampleBitmap(context: Context,uri:Uri,width: Int, height: Int): Bitmap? {
        var options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        // The bounds pass uses up this stream, so a second stream is opened for the real decode.
        // If the resolver returns no stream, the result is null.
        context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, Rect(), options) }
        options.inSampleSize = getFitInSampleSize(width, height, options)
        options.inJustDecodeBounds = false
        return context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, Rect(), options) }
    }

    fun rotate(rawBitmap: Bitmap, degree: Float): Bitmap {
        var matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(rawBitmap, 0, 0, rawBitmap.width, rawBitmap.height, matrix, true)
    }

}
