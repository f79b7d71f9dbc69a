/*
 * Configures a window's system bars and screen state: layout-behind-bars flags, status bar colour,
 * light status text, full screen and keep-screen-on. fixWindow hands off to fullWindow when isFull
 * is set, and both install a listener that reapplies their flags whenever the system changes them.
 * A recorded system menu height, shared across all calls, is used by fixPageMenuHeight to push a
 * view down. It does nothing until setSystemMenuHeight has stored a positive value.
 */
package com.zaldelia.utils

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager

object WindowUtil {
    fun clearKeepOnScreen(window: Window) {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun fixPageMenuHeight(view: View) {
        // Zero means no height has been recorded yet, so the margin is left untouched.
        if (mSystemMenuHeight == 0) return

        // The view's params must be MarginLayoutParams, or the cast throws.
        val p = view.layoutParams as ViewGroup.MarginLayoutParams
        p.topMargin = mSystemMenuHeight
        view.layoutParams = p
    }

    /**
     * 修改Window
     *
     * [isBackText]是否改成黑色文字
     *
     * Android6.0+设置状态栏字体颜色为暗色
     *
     */
    fun fixWindow(window: Window, color: Int = Color.TRANSPARENT,
        isBackText: Boolean = false, isFull: Boolean = false,
        isHideNavigation: Boolean = false) {
        if (isFull) {
            fullWindow(window)
            return
        }
        // Content is laid out behind the status bar while keeping stable insets, and bars hidden
        // by the user come back only briefly.
        var baseFlag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        val sdkInt = Build.VERSION.SDK_INT
        //Android 6.0+ ,需要设置黑色字体才需加
        if (sdkInt >= Build.VERSION_CODES.M && isBackText) {
            baseFlag = baseFlag or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        if (isHideNavigation) {
            baseFlag = baseFlag or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }

        // Captured once so the listener below reapplies exactly this combination.
        val uiFlag = baseFlag

        window.decorView.systemUiVisibility = uiFlag

        // Translucent bar flags would override statusBarColor; drawing the bar backgrounds is
        // required for the colour to show.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)

        if (sdkInt >= Build.VERSION_CODES.P) {//尼玛，刘海屏
            window.addFlags(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES)
        }


        //  设置状态栏颜色
        window.statusBarColor = color

        // Replaces any earlier listener on the decor view and restores the flags each time
        // visibility changes.
        window.decorView.setOnSystemUiVisibilityChangeListener {
            //部分机型的导航可能会弹出来
            window.decorView.systemUiVisibility = uiFlag
        }
    }

    /**
     * 全屏化
     *
     */
    fun fullWindow(window: Window) {

        // Hides both bars and dims the remaining ones, with content laid out under where the bars
        // were.
        val uiFlag = View.SYSTEM_UI_FLAG_LOW_PROFILE or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or  //隐藏导航
                View.SYSTEM_UI_FLAG_FULLSCREEN or //隐藏状态栏
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY

        val sdkInt = Build.VERSION.SDK_INT
        //  状态栏设为透明
        window.statusBarColor = Color.TRANSPARENT

        window.decorView.systemUiVisibility = uiFlag
        val attr = window.attributes
        if (sdkInt >= Build.VERSION_CODES.P) {
            attr.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        window.decorView.setOnSystemUiVisibilityChangeListener {
            //部分机型的导航可能会弹出来
            window.decorView.systemUiVisibility = uiFlag
        }


    }

    /**
     * 记录SystemMenu高度
     */
    fun setSystemMenuHeight(height: Int): Boolean {
        // Only positive, changed heights are stored. The return value says whether a change
        // happened: 0 returns false, and the same height twice returns false the second time.
        if (height > 0 && height != mSystemMenuHeight) {
            mSystemMenuHeight = height
            return true
        }
        return false
    }

    /**
     * 获取设备上SystemMenu的高度
     */
    fun getSystemMenuHeight(): Int {
        return mSystemMenuHeight
    }

    /**
     * Goes through fixWindow with isFull and isHideNavigation left false.
     */
    fun setSystemMenuTransparent(window: Window, color: Int = 0, isBackText: Boolean) {
        fixWindow(window, color, isBackText)

    }

    fun keepOnScreen(window: Window) {
        // Does nothing while the window lacks focus, so no flag is added then.
        if (!window.decorView.hasWindowFocus()) {
            return
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }

    fun hideBottomUIMenu(window: Window) {
        val decorView = window.decorView
        // Replaces all existing flags and sets no layout flags, so content is not laid out under
        // the hidden bars.
        val uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        decorView.systemUiVisibility = uiOptions
    }

    /**
     * Lives in the object, so it is shared process-wide and starts at zero.
     */
    private var mSystemMenuHeight = 0

}
