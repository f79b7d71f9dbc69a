/*
 * Receives the result of an asynchronous load: a decoded bitmap is cached under the request key
 * and passed to the load callback, while an error is logged and reported to that callback as null.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap

import com.zaldelia.utils.LogUtils

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

class LoadNoExistBitmapObserver(
    private val key: String, private val pixel: Pixel
) : Observer<Bitmap> {
    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: Bitmap) {
        Pixel.BITMAP_MANAGER.put(key, t)
        pixel.mPixelResBean.mLoadResult?.invoke(pixel.mPixelResBean.mImagePath!!, t)
    }

    override fun onError(e: Throwable) {
        LogUtils.err("loadNoExistBitmap onError", pixel.mPixelResBean.mImagePath, e.message)
        pixel.mPixelResBean.mLoadResult?.invoke(pixel.mPixelResBean.mImagePath!!, null)
    }
}
