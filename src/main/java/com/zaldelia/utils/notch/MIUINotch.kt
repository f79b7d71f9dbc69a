/*
 * Implements BaseNotch for devices flagged by the ro.miui.notch property. Presence comes from that
 * property, and sizes come from framework dimension resources. The window mode is toggled by
 * adding or clearing the portrait notch flag through a Window method found by reflection.
 * isHideNotch is an extra query that NotchUtil checks before it trusts the height.
 */
package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings
import android.view.Window

import com.zaldelia.utils.SystemProperties

/**
 * 小米刘海屏幕工具类
 */
object MIUINotch : BaseNotch() {

    private const val WINDOW_NOTCH_NONE = 0x00000100 //全屏显示😄
    private const val WINDOW_NOTCH_PORTRAIT = 0x00000200 //竖屏模式使用刘海区😄
    private const val WINDOW_NOTCH_LANDSCAPE = 0x00000400 //横屏模式使用刘海区😄

    // 判断设备是否有刘海
    override fun isNotchPhone(context: Context): Boolean {
        // Only a value of exactly 1 marks a notch; the default of 0 covers an unset property.
        return SystemProperties.get("ro.miui.notch", 0) == 1
    }

    override fun isNotchMode(context: Context) = isNotchPhone(context)

    // 获取刘海区域的width
    override fun getNotchWidth(context: Context): Int {
        var result = 0
        // getIdentifier returns 0 when the framework has no such dimen, which leaves the result at
        // 0.
        val resourceId: Int =
            context.resources.getIdentifier("notch_width", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    // 获取刘海区域的height
    override fun getNotchHeight(context: Context): Int {
        var result = 0
        // The height is the status bar dimension rather than a notch-specific one, so it equals
        // the status bar height in pixels.
        val resourceId: Int = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    // 设置app使用刘海区
    override fun setWindowNotchMode(activity: Activity): Boolean {
        return setNotchMode(activity, WINDOW_NOTCH_PORTRAIT)
    }

    // 取消app使用刘海区
    override fun clearWindowNotchMode(activity: Activity): Boolean {
        // Clears the same portrait flag that setWindowNotchMode adds, so the two calls undo each
        // other.
        return setNotchMode(activity, WINDOW_NOTCH_PORTRAIT, "clearExtraFlags")
    }

    // 判断有刘海屏😄时是否隐藏黑边
    fun isHideNotch(context: Context): Boolean {
        var result = false
        // Below O the setting is not read, and notch hiding is reported as off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = Settings.Global.getInt(context.contentResolver, "force_black", 0) == 1
        }
        return result
    }

    private fun setNotchMode(activity: Activity, flags: Int, windowMethod: String = "addExtraFlags"): Boolean {
        try {
            // The Window method (addExtraFlags, or clearExtraFlags to clear) is looked up at
            // runtime; where it is absent the call fails and false is returned.
            val method = Window::class.java.getMethod(windowMethod, Int::class.java)
            method.invoke(activity.window, flags)
        } catch (e: Exception) {
            return false
        }
        return true
    }

}
