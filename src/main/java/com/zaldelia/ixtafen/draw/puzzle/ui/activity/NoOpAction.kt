/*
 * Shared stateless action for callers that need a Function0 but want no effect.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

/**
 * No-op action.
 */
internal object NoOpAction : Function0<Unit> {
    override fun invoke() {
        // no-op
    }
}
