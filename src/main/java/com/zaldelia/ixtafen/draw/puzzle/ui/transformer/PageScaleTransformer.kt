/*
 * Scales ViewPager pages by their offset from the centre, so the page at position 0 is largest and
 * its neighbours shrink toward minScale, with the result kept within minScale and maxScale.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.transformer

import android.view.View

import androidx.viewpager.widget.ViewPager
import kotlin.math.abs
import kotlin.math.min

class PageScaleTransformer(private val minScale: Float, private val maxScale: Float) : ViewPager.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        when {
            position < -1 -> { // [-Infinity,-1)
                // This page is way off-screen to the left.
                page.scaleX = minScale
                page.scaleY = minScale
            }
            // Covers positions from -1 to 1, and also NaN, since both comparisons are false for
            // it. With minScale 0.8, position 0.3 gives factor 0.7, which is raised to 0.8.
            !(position > 1) -> {
                val factor = 1 - abs(position)
                page.scaleX = min(maxScale, if (factor < minScale) minScale else factor)
                page.scaleY = min(maxScale, if (factor < minScale) minScale else factor)
            }
            else -> {
                // This page is way off-screen to the right.
                page.scaleX = minScale
                page.scaleY = minScale
            }
        }
    }
}
