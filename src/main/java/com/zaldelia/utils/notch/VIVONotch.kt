package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context

/**
 * Answers notch and rounded-corner questions by asking the vendor FtFeature class, through
 * reflection, whether a feature flag is supported. Sizes are fixed dp values converted to pixels
 * with BaseNotch.dp2px. Window notch mode cannot be set or cleared here, so both of those calls
 * return false.
 */
object VIVONotch : BaseNotch() {

    private const val FLAG_NOTCH_SUPPORT = 0x00000020
    private const val FLAG_RADIUS_SUPPORT = 0x00000008

    private fun isSupportFlag(context: Context, flag: Int): Boolean {
        var result: Boolean
        try {
            val clazz =
                context.classLoader.loadClass("android.util.FtFeature")
            val method = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // Any Throwable, including a missing class or a non-Boolean result, gives false.
            result = method.invoke(clazz, flag) as Boolean
        } catch (e: Throwable) {
            result = false
        }

        return result
    }

    override fun isNotchPhone(context: Context): Boolean {
        return isSupportFlag(context, FLAG_NOTCH_SUPPORT)
    }

    override fun isNotchMode(context: Context) = isNotchPhone(context)

    override fun getNotchWidth(context: Context): Int {
        // toInt truncates after density scaling. At density 2.625, the 27 dp height becomes 70.875
        // and so 70 pixels, while the 100 dp width here becomes 262.
        return dp2px(context, 100f).toInt()
    }

    override fun getNotchHeight(context: Context): Int {
        return dp2px(context, 27f).toInt()
    }

    override fun setWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    fun isSupportRadius(context: Context) = isSupportFlag(context, FLAG_RADIUS_SUPPORT)

    fun getRadiusSize(context: Context): Float {
        return dp2px(context, 24f)
    }

    fun getStatusBarHeight(context: Context): Int {
        return dp2px(context, 32f).toInt()
    }

}
