/*
 * Returns a damped spring curve that oscillates around 1 with period factory. It starts at 0
 * because sin(-π/2) = -1.
 */
package com.zaldelia.ixtafen.draw.puzzle.interpolator

import android.view.animation.Interpolator
import kotlin.math.pow

class SpringInterpolator @JvmOverloads constructor(private val factory: Float = 0.8f): Interpolator {
    override fun getInterpolation(x: Float): Float {
        return (2.0.pow(-10.0 * x) * Math.sin((x - factory / 4.0) * (2 * Math.PI) / factory) + 1).toFloat()
    }
}
