package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

internal class ShowPlayPropViewListener(
    private val end: () -> Unit
) : AnimationListenerImp {
    /**
     * Only calls end when the show animation finishes.
     */
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        end()
    }
}
