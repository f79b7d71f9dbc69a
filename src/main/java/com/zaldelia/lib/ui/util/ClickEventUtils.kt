/*
 * Helpers for click handling: a time-based repeat-tap check and a hit test of a point against a
 * view's window bounds. The repeat-tap check keeps one timestamp for the whole process, so taps on
 * different views share it.
 */
package com.zaldelia.lib.ui.util

import android.graphics.RectF
import android.view.View
import kotlin.math.abs

/**
 * Description :双击判定
 */
object ClickEventUtils {
    private var eventTime: Long = 0
    private const val EVENT_ALL_TIME = 150L

    /**
     * 双击时触发
     */
    @JvmStatic
    fun doubleEventView(viewId: Int): Boolean {
        // A true result does not refresh the timestamp, so calls at 0, 100 and 200 ms give false,
        // true, false.
        val bRet = if (abs(System.currentTimeMillis() - eventTime) < EVENT_ALL_TIME) {
            true
        } else {
            eventTime = System.currentTimeMillis()
            false
        }
        return bRet
    }

    /**
     * 判断View触发事件
     */
    fun isViewAction(view: View, downX: Float, downY: Float): Boolean {
        val outLocation = IntArray(2)
        val rectF = RectF()
        // These bounds are window coordinates, so downX and downY must be window coordinates as
        // well.
        view.getLocationInWindow(outLocation)
        rectF.run {
            left = outLocation[0].toFloat()
            top = outLocation[1].toFloat()
            right = left + view.width
            bottom = outLocation[1] + view.height.toFloat()
        }
        // Gone or disabled views never match; invisible views still can.
        return rectF.contains(downX, downY) && view.visibility != View.GONE && view.isEnabled
    }
}
