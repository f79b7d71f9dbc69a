/*
 * Replaces the alpha of a packed ARGB colour with a clamped value and keeps its RGB.
 */
package com.zaldelia.lib.ui.util

object CalculationUtils {


    /**
     * Alpha is clamped to 0..255. For example, 0xFF336699 with alpha 300 stays 0xFF336699, and
     * with alpha 128 it becomes 0x80336699.
     */
    internal fun setColorAlpha(color: Int, alpha: Int): Int {
        val red = color shr 16 and 0xff
        val green = color shr 8 and 0xff
        val blue = color and 0xff

        var a = alpha
        if (a < 0) a = 0
        if (a > 255) a = 255

        return a shl 24 or (red shl 16) or (green shl 8) or blue
    }
}
