/*
 * Hides the navigation bar by writing system UI flags into a window's layout params, choosing
 * sticky or plain immersive mode by the flag; the Window overload reads the attributes, edits them
 * through the params overload, then writes them back.
 */
package com.zaldelia.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

/**隐藏系统虚拟按键
 * [supperShortTime]是否保留短时间操作（粘性沉浸模式）
 */
object SystemUiUtil {

    fun hideNavigation(window: Window, supperShortTime: Boolean = true) {
        val lay = window.attributes
        hideNavigation(lay, supperShortTime)
        // Assigning the attributes back is what makes the window apply the new flags.
        window.attributes = lay
    }

    fun hideNavigation(params: WindowManager.LayoutParams, supperShortTime: Boolean = true) {
        if (supperShortTime) {
            // Assignment replaces any systemUiVisibility bits already set rather than merging with
            // them.
            params.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        } else {
            params.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_IMMERSIVE)
        }
    }

}
