package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager

/**
 * Builds a new ButtonTouchManager on every call; none is shared.
 */
internal object ButtonTouchManagerFactory : () -> ButtonTouchManager {
    override fun invoke(): ButtonTouchManager =
        ButtonTouchManager()
}
