/*
 * Turns a five-argument animation function into a no-argument action that always uses the same
 * arguments.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal class AnimationRunner(
    private val animation: (
        duration: Long,
        delay: Long,
        scaleXY: Float,
        scaleXY2: Float,
        end: () -> Unit
    ) -> Unit,
    private val endAnimation: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        // The fixed values are duration 400, delay 600, then scales 1.2 and 1.0, and endAnimation
        // runs as the end callback.
        animation(
            400L,
            600L,
            1.2f,
            1.0f,
            EndAnimationAction(endAnimation)
        )
    }
}
