/*
 * Maps animation progress to a bounce curve made of four parabolic arcs, each rising higher toward
 * 1.
 */
package com.zaldelia.ixtafen.draw.puzzle.interpolator

import android.view.animation.Interpolator

class BounceInterpolator : Interpolator {

    override fun getInterpolation(x: Float): Float {
        // Scaling makes x = 1 give t = 1.1226, so the last arc yields 8·0.0791² + 0.95 ≈ 1.0.
        val t = x * 1.1226f
        if (t < 0.3535) {
            return bounce(t)
        } else if (t < 0.7408f) {
            return bounce(t - 0.54719f) + 0.7f
        } else if (t < 0.9644) {
            return bounce(t - 0.8526f) + 0.9f
        } else {
            return bounce(t - 1.0435f) + 0.95f
        }
    }

    private fun bounce(t: Float): Float {
        return t * t * 8.0f
    }

}
