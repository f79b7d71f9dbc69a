/*
 * A singleton factory that returns a new ButtonTouchManager on every call, so callers never share
 * one instance.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager

internal object ButtonTouchManagerFactory : () -> ButtonTouchManager {
    override fun invoke(): ButtonTouchManager {
        return ButtonTouchManager()
    }
}
