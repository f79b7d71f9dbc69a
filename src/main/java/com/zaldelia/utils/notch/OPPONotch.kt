package com.zaldelia.utils.notch

import android.app.Activity
import android.content.Context

/**
 * Reports a notch when the package manager lists the vendor screen feature. It then answers with
 * fixed sizes of 324 by 80, which are not scaled by screen density, unlike VIVONotch's values.
 */
object OPPONotch : BaseNotch() {

    private const val NOTCH_IN_SCREEN_WIDTH = 324
    private const val NOTCH_IN_SCREEN_HEIGHT = 80

    override fun isNotchPhone(context: Context): Boolean {
        return context.packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism")
    }

    override fun isNotchMode(context: Context): Boolean {
        return isNotchPhone(context)
    }

    override fun getNotchWidth(context: Context) = NOTCH_IN_SCREEN_WIDTH

    override fun getNotchHeight(context: Context) = NOTCH_IN_SCREEN_HEIGHT

    /**
     * Always returns false, because no window flag is set here; clearWindowNotchMode behaves the
     * same way.
     */
    override fun setWindowNotchMode(activity: Activity): Boolean {
        return false
    }

    override fun clearWindowNotchMode(activity: Activity): Boolean {
        return false
    }
}
