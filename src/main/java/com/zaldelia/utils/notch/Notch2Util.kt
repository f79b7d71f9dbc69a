/*
 * Finds the notch height in pixels for an Activity. It tries the platform cutout first, then a
 * series of vendor probes, each reached by reflection or a resource lookup. Every probe turns a
 * missing class, method or resource into 0, and getNotchHeight moves on to the next probe whenever
 * the current one yields 0. Unlike NotchUtil, it does not use the BaseNotch objects, and it
 * measures the first cutout rectangle rather than the safe inset.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.os.Build
import android.view.WindowInsets

/**
 * 刘海屏幕工具类
 */
@Suppress("DEPRECATION")
object Notch2Util {

    /**
     * Returns 0 below O without trying any vendor lookup. From O up, the platform cutout is tried
     * first (it gives 0 below P), then each vendor probe in turn; the first positive height wins,
     * and 0 means none was found.
     */
    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return 0
        }
        var notchHeight = getSysNotchHeight(activity)
        if (notchHeight > 0) {
            return notchHeight
        }

        notchHeight = getHuaweiNotchHeight(activity)
        if (notchHeight > 0) {
            return notchHeight
        }

        notchHeight = getXiaomiNotchHeight(activity)
        if (notchHeight > 0) {
            return notchHeight
        }

        notchHeight = getOppoNotchHeight(activity)
        if (notchHeight > 0) {
            return notchHeight
        }

        notchHeight = getVivoNotchHeight(activity)
        // A non-positive Vivo result is reported as 0, the same as a missing one.
        return if (notchHeight > 0) {
            notchHeight
        } else 0

    }

    /**
     * android p系统属性
     *
     * @param activity Activity
     * @return Int
     */
    private fun getSysNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 齐刘海、水滴屏、圆角屏 : https://developer.android.com/reference/android/view/DisplayCutout
            val windowInsets: WindowInsets? = activity.window.decorView.rootWindowInsets
            windowInsets?.displayCutout?.let {
                val rects = it.boundingRects
                if (rects.isNotEmpty()) {
                    // The return inside the inline let exits getSysNotchHeight itself. Only the
                    // first cutout rectangle is measured; for example, a top notch 120 pixels tall
                    // gives 120.
                    return rects[0].height()
                }
            }
        }
        return 0
    }

    /**
     * 华为刘海屏高度
     * @param activity Activity
     * @return Int
     */
    private fun getHuaweiNotchHeight(activity: Activity): Int {
        var ret = 0
        try {
            val cl = activity.classLoader
            //获取华为HwNotchSizeUtil类
            val clazz = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil")
            val get = clazz.getMethod("getNotchSize")
            //获取刘海尺寸：width\height,int[0]值为刘海宽度 int[1]值为刘海高度
            ret = (get.invoke(clazz) as IntArray)[1]
        } catch (ignored: Exception) {
        }
        return ret
    }

    /**
     * 小米刘海屏高度
     * @param activity Activity
     * @return Int
     */
    private fun getXiaomiNotchHeight(activity: Activity): Int {
        try {
            val cl = activity.classLoader
            val clazz = cl.loadClass("android.os.SystemProperties")
            val get = clazz.getMethod("getInt", String::class.java, Int::class.javaPrimitiveType)
            //检查刘海屏模式：0:正常模式,1:刘海代码
            if (get.invoke(clazz, "ro.miui.notch", 0) as Int == 1) {
                val resourceId = activity.resources.getIdentifier("notch_height", "dimen", "android")
                if (resourceId > 0) {
                    return activity.resources.getDimensionPixelSize(resourceId)
                }
            }
        } catch (ignored: Exception) {
        }
        return 0
    }

    /**
     * OPPO刘海屏高度
     * @param activity Activity
     * @return Int
     */
    private fun getOppoNotchHeight(activity: Activity): Int {
        var ret = 0
        try {
            val cl = activity.classLoader
            val clazz = cl.loadClass("android.os.SystemProperties")
            val get = clazz.getMethod("get", String::class.java)

            // This notch flag is a string property, and only the exact text "1" counts. The height
            // then reported is the status bar height, not a notch size.
            val hasNotch = get.invoke(clazz, "ro.oppo.screen.heteromorphism") as String
            if ("1" == hasNotch) {
                val resources = activity.resources
                val statusHeight =
                    resources.getIdentifier("status_bar_height", "dimen", "android")
                if (statusHeight > 0) {
                    ret = resources.getDimensionPixelSize(statusHeight)
                }
            }
        } catch (ignored: Exception) {
        }

        return ret
    }

    /**
     * 获取vivo刘海屏高度
     * @param activity Activity
     * @return Int
     */
    private fun getVivoNotchHeight(activity: Activity): Int {
        var ret = 0
        try {
            val cl = activity.classLoader
            val clazz = cl.loadClass("android.util.FtFeature")
            val get = clazz.getMethod("isFeatureSupport", Int::class.javaPrimitiveType)
            // 0x00000020 is the same value VIVONotch uses as FLAG_NOTCH_SUPPORT. When the feature
            // is supported, the status bar height is returned as the notch height.
            val isNotch = get.invoke(clazz, 0x00000020)
            if (isNotch as Boolean) {
                val resources = activity.resources
                val statusHeight =
                    resources.getIdentifier("status_bar_height", "dimen", "android")
                if (statusHeight > 0) {
                    ret = resources.getDimensionPixelSize(statusHeight)
                }

            }
        } catch (ignored: Exception) {
        }

        return ret
    }

}
