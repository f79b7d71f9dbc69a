/*
 * Resolves the notch height for an Activity by API level and can ask the window to lay out into
 * the cutout. From P up only the platform cutout is consulted. On O and O_MR1 the vendor BaseNotch
 * objects are asked in a fixed order, and below O the answer is 0.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.os.Build
import android.view.DisplayCutout
import android.view.WindowInsets
import android.view.WindowManager

import compat.CutoutHelper

/**
 * 刘海屏幕工具类
 */
object NotchUtil {

    fun getNotchHeight(activity: Activity): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets: WindowInsets? = activity.window.decorView.rootWindowInsets
            val displayCutout: DisplayCutout? = windowInsets?.displayCutout
            if (displayCutout != null) {
                // A null cutout on P and above gives 0 without trying any vendor object.
                return displayCutout.safeInsetTop
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The first vendor that reports a notch decides the answer. A MIUI device with notch
            // hiding on returns 0 without asking OPPO or Vivo.
            if (HuaWeiNotch.isNotchPhone(activity)) {
                return HuaWeiNotch.getNotchHeight(activity)
            } else if (MIUINotch.isNotchPhone(activity)) {
                // 支持开发者选项的刘海下黑显示
                if (!MIUINotch.isHideNotch(activity)) {
                    return MIUINotch.getNotchHeight(activity)
                }
            } else if (OPPONotch.isNotchPhone(activity)) {
                return OPPONotch.getNotchHeight(activity)
            } else if (VIVONotch.isNotchPhone(activity)) {
                return VIVONotch.getNotchHeight(activity)
            }
        }
        return 0
    }

    /**
     * 开启 使用刘海区
     */
    fun setDisplayNotchMode(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val windowInsets: WindowInsets? = activity.window.decorView.rootWindowInsets
            // This also returns when rootWindowInsets is null, as it is before the decor view is
            // attached, so calling too early does nothing.
            if (windowInsets?.displayCutout == null) {
                return
            }
            // 9.0以上需要使用新方案
            val attributes: WindowManager.LayoutParams = activity.window.attributes
            CutoutHelper.setCutoutMode(attributes, 1)
            // Writing the attributes back lets the window apply the changed cutout mode.
            activity.window.attributes = attributes
        }
    }

}
