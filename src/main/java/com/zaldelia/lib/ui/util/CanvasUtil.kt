/*
 * Finds the baseline that centres one line of text on a given y.
 */
package com.zaldelia.lib.ui.util

import android.graphics.Paint

object CanvasUtil {

    fun getTextBaselineY(paint: Paint, centerY: Float): Float {
        val metrics = paint.fontMetrics
        // Ascent is negative. For example, ascent -30, bottom 10 and centerY 100 give 100 - 20 +
        // 30 = 110, so the text spans 80 to 120.
        return centerY - (metrics.bottom - metrics.ascent) / 2 - metrics.ascent
    }
}
