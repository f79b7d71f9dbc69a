/*
 * Adapts a lambda to an animation listener, running it after the base onAnimationEnd handling
 * whenever an animation ends.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.view.animation.Animation

import com.zaldelia.utils.imp.AnimationListenerImp

class StartAnimationListener(val animationEnd:()->Unit ) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        animationEnd()
    }
}
