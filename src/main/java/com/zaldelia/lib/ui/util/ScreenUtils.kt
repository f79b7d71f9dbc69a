/*
 * Converts dp to pixels and classifies the screen size, both through the application context's
 * resources.
 */
package com.zaldelia.lib.ui.util

import android.content.Context
import android.content.res.Configuration

object ScreenUtils {
    fun dip2px(context: Context, dpValue: Float): Float {
        // Adds 0.5 for rounding but returns a Float. For example, 10 dp at density 2 gives 20.5,
        // and toInt() on that gives 20.
        return dpValue * getDensity(context) + 0.5f
    }

    fun isPad(context: Context): Boolean {
        var screenLayout =
            context.applicationContext.resources.configuration.screenLayout
        // The mask strips the other screenLayout bits, so large and xlarge size classes both count
        // as a pad.
        screenLayout = screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK
        return screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE
    }

    fun getDensity(context: Context): Float {
        return context.applicationContext.resources.displayMetrics.density
    }
}
