/*
 * Wraps a no-argument callback in a named action that passes each call straight through.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal class EndAnimationAction(
    private val endAnimation: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        endAnimation()
    }
}
