/*
 * Loads an image source into an ImageView as a bitmap through Glide, caching the retrieved source
 * data on disk rather than the decoded result.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions

object GlideDPUtil {

    fun load(context: Context, imagePath: Any, imageView: ImageView) {
        val requestOptions = RequestOptions()
        requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
        Glide.with(context).asBitmap().apply(requestOptions).load(imagePath).into(imageView)
    }

}
