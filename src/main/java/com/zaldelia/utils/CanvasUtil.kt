/*
 * Finds the baseline y that centres a Paint's text box, from ascent to bottom, on centerY.
 */
package com.zaldelia.utils

import android.graphics.Paint

object CanvasUtil {
    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val fontMetrics = paint.fontMetrics
        val fontHeight = fontMetrics.bottom - fontMetrics.ascent
        return centerY - fontHeight / 2 - fontMetrics.ascent

    }
}
