/*
 * Holds one Pixel request's settings: source path, asset flag, target size, decode options, key
 * function, result callback and post-decode transform.
 */
package com.zaldelia.utils.bitmap

import android.graphics.Bitmap
import android.graphics.BitmapFactory

class PixelResBean {
    var isAsset = false
    var mHeight: Int? = null
    var mWidth: Int? = null
    var mOpt: BitmapFactory.Options? = null
    var mGetKey: ((Any) -> String)? = null


    var mImagePath: Any? = null
    var mLoadResult: ((Any, Bitmap?) -> Unit)? = null
    var mMachine: ((Any, Bitmap?) -> Bitmap)? = null
}
