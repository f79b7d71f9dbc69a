/*
 * Loads images into ImageViews through Glide as bitmaps, always fit-centered, with optional
 * rounded corners, a disk cache strategy, a transition animation or a request listener. The
 * shorter overloads fill in defaults (AUTOMATIC caching, no animation, zero radius) and end in one
 * of two core methods: the one taking diskCacheStrategy and animationId, and the one taking
 * prepared RequestOptions and a listener. preLoad runs a high-priority request with no target, so
 * a later load of the same source can come from Glide's caches.
 */
package com.zaldelia.utils

import android.content.Context
import android.graphics.Bitmap
import android.widget.ImageView
import com.bumptech.glide.GenericTransitionOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions

object GlideUtil {

    fun preLoad(context: Context, imagePath: Any) {
        val options = RequestOptions().fitCenter()
            .priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(imagePath)
            .preload()
    }

    fun load(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        diskCacheStrategy: DiskCacheStrategy,
        animationId : Int,
        radius: Float,
    ) {
        val options = RequestOptions()
        options.fitCenter()
        // Radius is truncated to whole pixels before the check, so 0.9f gives no rounding and
        // 12.7f rounds corners by 12.
        if (radius.toInt() > 0) {
            options.apply(RequestOptions().transforms(RoundedCorners(radius.toInt())))
        }
        options.diskCacheStrategy(diskCacheStrategy)
        val builder = Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(imagePath)
        // -1 means no transition animation
        if (animationId != -1) {
            builder.transition(GenericTransitionOptions.with(animationId))
        }
        builder.into(imageView)
    }

    /**
     * With four arguments and an Int last, Kotlin picks this overload over the defaulted ones
     * below, giving an animated, unrounded load.
     */
    fun load(context: Context, imagePath: Any, imageView: ImageView, animationId: Int) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, animationId,0f)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, animationId: Int, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, animationId, radius)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, radius: Float = 0f) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, radius)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView) {
        load(context, imagePath, imageView, DiskCacheStrategy.AUTOMATIC, -1, 0f)
    }

    fun load(context: Context, imagePath: Any, imageView: ImageView, listener: RequestListener<Bitmap?>) {
        load(context, imagePath, imageView, 0f, listener )
    }

    /**
     * Builds fit-center, AUTOMATIC-cached options with the same radius rule as the animated path,
     * then hands them to the listener-based core load, which applies no transition.
     */
    fun load(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        radius: Float = 0f,
        listener: RequestListener<Bitmap?>
    ) {
        val options = RequestOptions()
        options.fitCenter()
        if (radius.toInt() > 0) {
            options.apply(RequestOptions().transforms(RoundedCorners(radius.toInt())))
        }
        options.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        load(context, imagePath, imageView, options, listener)
    }

    /**
     * Caller-supplied options are applied as given, and the listener is told the outcome of the
     * bitmap load.
     */
    fun load(
        context: Context,
        imagePath: Any,
        imageView: ImageView,
        options: RequestOptions,
        listener: RequestListener<Bitmap?>
    ) {
        Glide.with(context)
            .asBitmap()
            .apply(options)
            .load(imagePath)
            .listener(listener)
            .into(imageView)
    }
}
