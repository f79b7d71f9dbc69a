/*
 * A singleton no-argument action whose invoke does nothing, shared by every caller.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal object NoOpDoneAction : () -> Unit {
    override fun invoke() {
    }
}
