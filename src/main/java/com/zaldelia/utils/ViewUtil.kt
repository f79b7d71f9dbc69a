/*
 * Returns a view's window position and unscaled size as x, y, width, height, the same layout the
 * animation helpers use.
 */
package com.zaldelia.utils

import android.view.View

object ViewUtil {
    fun getViewInfo(view: View): IntArray {
        val r = IntArray(4)
        val location = IntArray(2)
        view.getLocationInWindow(location)
        r[0] = location[0]
        r[1] = location[1]
        r[2] = view.width
        r[3] = view.height
        return r
    }
}
