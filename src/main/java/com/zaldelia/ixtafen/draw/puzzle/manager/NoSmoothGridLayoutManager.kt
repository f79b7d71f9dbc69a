/*
 * Grid layout manager whose smoothScrollToPosition skips the usual gradual scroll: it ignores the
 * passed view and state, points one reused LinearSmoothScroller at the position and starts it.
 */
package com.zaldelia.ixtafen.draw.puzzle.manager

import android.content.Context
import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class NoSmoothGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
    GridLayoutManager(context,spanCount, orientation,reverseLayout) {

    private val mLinearScrollManager:LinearScrollManager

    init {
        mLinearScrollManager = LinearScrollManager(context)
    }

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView?,
        state: RecyclerView.State?,
        position: Int
    ) {
        mLinearScrollManager.targetPosition = position
        startSmoothScroll(mLinearScrollManager)
    }

    inner class LinearScrollManager(context: Context) : LinearSmoothScroller(context) {
        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
            // The returned value is milliseconds per pixel, so even a 10,000-pixel jump takes
            // about 0.01 ms and the scroll looks instant.
            return 0.000001f
        }
    }
}
