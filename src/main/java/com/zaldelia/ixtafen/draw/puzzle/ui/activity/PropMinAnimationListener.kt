/*
 * Animation listener that sets the given view to GONE when its animation ends, taking it out of
 * layout. The start and repeat callbacks only pass through to the base listener.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class PropMinAnimationListener(private val view: View)
    : AnimationListenerImp {

    override fun onAnimationRepeat(animation: Animation?) {
        super.onAnimationRepeat(animation)
    }

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }

    override fun onAnimationStart(animation: Animation?) {
        super.onAnimationStart(animation)
    }
}
