package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager

internal object ButtonTouchManagerFactory : Function0<ButtonTouchManager> {
    /**
     * Each call returns a new manager, never a shared one.
     */
    override fun invoke(): ButtonTouchManager {
        return ButtonTouchManager()
    }
}
