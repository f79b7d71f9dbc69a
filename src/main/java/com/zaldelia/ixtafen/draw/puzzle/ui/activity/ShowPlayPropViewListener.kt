/*
 * A view animation listener that passes the animation's end to the given callback after the base
 * handling.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class ShowPlayPropViewListener(private val end: () -> Unit) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        end()
    }
}
