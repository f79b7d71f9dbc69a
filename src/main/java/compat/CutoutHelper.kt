package compat

import android.view.WindowManager

object CutoutHelper {
    /** Sets how the window lays out around a display cutout (WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_*). */
    fun setCutoutMode(attributes: WindowManager.LayoutParams, mode: Int) {
        // This field exists only from API 28. Callers must check the SDK level.
        attributes.layoutInDisplayCutoutMode = mode
    }
}
