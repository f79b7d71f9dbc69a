package com.zaldelia.ixtafen.draw.puzzle.interpolator

import android.view.animation.Interpolator

class BounceInterpolator : Interpolator {

    override fun getInterpolation(x: Float): Float {
        if (x < 0.3535) {
            return bounce(x)
        } else if (x < 0.7408f) {
            return bounce(x - 0.54719f) + 0.7f
        } else if (x < 0.9644) {
            return bounce(x - 0.8526f) + 0.9f
        } else {
            return bounce(x - 1.0435f) + 0.95f
        }
    }

    private fun bounce(t: Float): Float {
        return t * t * 8.0f
    }

}
