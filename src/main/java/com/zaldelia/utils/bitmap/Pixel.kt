/*
 * Loads bitmaps from assets, resource ids, content Uris or file paths through a fluent builder
 * backed by a shared memory cache. Calls such as url, size, machine and loadResult fill this
 * Pixel's PixelResBean, so they must come before load or loadInCurrentThread. load looks up the
 * cache by getKey's key and reports a hit at once. A miss is decoded off the main thread, passed
 * through the optional machine transform, then cached and reported on the main thread by
 * LoadNoExistBitmapObserver. When a size is set, each source is opened twice: once for bounds and
 * once to decode.
 */
package com.zaldelia.utils.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.net.Uri
import android.text.TextUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/**
 * @Description:自定义图片加载管理器
 */
class Pixel(private val mContext: Context) {

    internal var mPixelResBean: PixelResBean =
        PixelResBean()

    companion object {
        internal val BITMAP_MANAGER = BitmapManager()

        fun clearCache() {
            BITMAP_MANAGER.clearCache()
        }

        fun with(context: Context) = Pixel(context.applicationContext)
    }

    private fun decodeOptionSize(
        inputStream: InputStream,
        opt: BitmapFactory.Options
    ) {
        // The only caller sets inJustDecodeBounds, so this fills only outWidth and outHeight; the
        // stream is spent and closed, and the full decode must open a new one.
        BitmapFactory.decodeStream(inputStream, null, opt)
        inputStream.close()
    }

    private fun getBitmap(inputStream: InputStream, opt: BitmapFactory.Options?): Bitmap {
        val bitmap = BitmapFactory.decodeStream(inputStream, null, opt)
        inputStream.close()
        // Throws NullPointerException when the data cannot be decoded; inside load this ends in
        // the observer's onError.
        return bitmap!!
    }

    private fun getOptions(bean: PixelResBean): BitmapFactory.Options? {
        var mOpt = bean.mOpt
        // Sampling applies only after size() has set a width; a caller-supplied Options object is
        // changed in place, otherwise a new one is created.
        if (mPixelResBean.mWidth != null) {
            if (mOpt == null) {
                mOpt = BitmapFactory.Options()
            }
            val inSampleSize = getSampleSize(bean)
            mOpt!!.inSampleSize = inSampleSize
        }
        return mOpt
    }

    /**
     * @return 采样的约数  比如为4 则为原来的1/4
     */
    private fun getSampleSize(bean: PixelResBean): Int {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        val path: Any = bean.mImagePath!!
        setOptionSize(path, bean.isAsset, options)
        var inSampleSize = 1

        // Example: a 4000x3000 source with a 1000x1000 target gives ratios round(4.0)=4 and
        // round(3.0)=3, and min picks 3. A source no larger than the target keeps 1. mHeight must
        // be set whenever mWidth is, as size() does.
        if ((options.outWidth > mPixelResBean.mWidth!!) || options.outHeight > mPixelResBean.mHeight!!) {
            val widthRatio = Math.round(options.outWidth.toFloat() / mPixelResBean.mWidth!!.toFloat())
            val heightRatio = Math.round(options.outHeight.toFloat() / mPixelResBean.mHeight!!.toFloat())
            inSampleSize = Math.min(widthRatio, heightRatio)
        }
        return inSampleSize
    }

    private fun loadNoExistBitmap(key: String) {
        // The subscribeOn nearest the source decides where emission runs, so decoding and the
        // machine step run on the io scheduler; observeOn moves delivery to the main thread.
        Observable.just(mPixelResBean)
            .subscribeOn(Schedulers.io())
            .map {
                with(it) {
                    getBitmap(mImagePath!!, isAsset, getOptions(this))
                }
            }
            .subscribeOn(AndroidSchedulers.mainThread())
            .map { it }
            .subscribeOn(Schedulers.io())
            .map {
                // Without a machine, the decoded bitmap passes through unchanged.
                val ma = mPixelResBean.mMachine
                ma?.invoke(mPixelResBean.mImagePath!!, it)
                        ?: it
            }
            .observeOn(AndroidSchedulers.mainThread())
            .safeSubscribe(
                LoadNoExistBitmapObserver(key, this)
            )
    }

    private fun setOptionSize(path: Any, isAsset: Boolean, opt: BitmapFactory.Options) {
        when {
            // The asset check comes first so an asset name is not opened as a file; a String
            // without isAsset falls to the file branch, and any other type fails the cast.
            isAsset && path is String -> {
                val stream = mContext.assets.open(path)
                decodeOptionSize(stream, opt)
            }
            path is Int -> BitmapFactory.decodeResource(mContext.resources, path, opt)
            path is Uri -> {
                val inputStream = mContext.contentResolver.openInputStream(path)
                // This stream is closed here, as is the Uri stream on the full-decode path below.
                BitmapFactory.decodeStream(inputStream, Rect(), opt)
                inputStream?.close()
            }
            else -> {
                decodeOptionSize(FileInputStream(File(path as String)), opt)
            }
        }
    }

    fun assetUrl(path: String): Pixel {
        mPixelResBean.isAsset = true
        mPixelResBean.mImagePath = path
        return this
    }


    /**
     * Lets the caller derive the cache key from the path; getKey() below supplies the fallback.
     */
    fun getKey(getKey: (Any) -> String): Pixel {
        mPixelResBean.mGetKey = getKey
        return this
    }

    fun load() {
        // A cache hit calls mLoadResult synchronously on the caller's thread; a miss returns at
        // once and reports later through the observer.
        val key = getKey()
        BITMAP_MANAGER[key]?.apply {
            mPixelResBean.mLoadResult?.invoke(mPixelResBean.mImagePath!!, this)
        } ?: loadNoExistBitmap(key)
    }

    /*
     * Loads synchronously on the calling thread.
     */
    fun loadInCurrentThread(): Bitmap? {
        // Decoding blocks the calling thread, and a decoded bitmap is stored under mImagePath's
        // string form.
        var bitmap = BITMAP_MANAGER[getKey()]
        if (bitmap == null) {
            with(mPixelResBean) {
                bitmap = getBitmap(mImagePath!!, isAsset, getOptions(mPixelResBean))
                // The machine may replace the decoded bitmap; its result is what gets cached and
                // returned.
                mMachine?.run {
                    bitmap = invoke(mImagePath!!, bitmap)
                }
                bitmap?.apply {
                    BITMAP_MANAGER.put(mImagePath.toString(), this)
                }
            }
        }
        return bitmap
    }


    fun loadResult(loadResult: (Any, Bitmap?) -> Unit): Pixel {
        mPixelResBean.mLoadResult = loadResult
        return this
    }

    fun machine(machine: (Any, Bitmap?) -> Bitmap): Pixel {
        mPixelResBean.mMachine = machine
        return this
    }

    fun options(opt: BitmapFactory.Options): Pixel {
        mPixelResBean.mOpt = opt
        return this
    }

    fun size(width: Int, height: Int): Pixel {
        mPixelResBean.mWidth = width
        mPixelResBean.mHeight = height
        return this
    }

    fun url(path: Any): Pixel {
        mPixelResBean.mImagePath = path
        return this
    }

    private fun getKey(): String {
        // Example: the path "a.png" with no key function, or with one that returns "", gives the
        // key "a.png".
        val key: String? = if (mPixelResBean.mGetKey != null) {
            mPixelResBean.mGetKey!!(mPixelResBean.mImagePath!!)
        } else {
            null
        }
        return if (TextUtils.isEmpty(key)) {
            mPixelResBean.mImagePath.toString()
        } else {
            key!!
        }
    }

    /**
     * Uses the same source dispatch as setOptionSize but performs the full decode; Uri streams are
     * closed by use, and the other streams by getBitmap(stream).
     */
    private fun getBitmap(path: Any, isAsset: Boolean, opt: BitmapFactory.Options?) =
        when {
            isAsset && path is String -> {
                val stream = mContext.assets.open(path)
                getBitmap(stream, opt)
            }
            path is Int -> BitmapFactory.decodeResource(mContext.resources, path, opt)
            path is Uri -> {
                val inputStream = mContext.contentResolver.openInputStream(path)
                inputStream.use { BitmapFactory.decodeStream(it, Rect(), opt) }
            }
            else -> getBitmap(FileInputStream(File(path as String)), opt)
        }


}
