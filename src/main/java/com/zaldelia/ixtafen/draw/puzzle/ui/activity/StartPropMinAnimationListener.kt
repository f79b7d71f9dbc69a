/*
 * A view animation listener that sets the given view to GONE when the animation ends, so it no
 * longer takes layout space.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class StartPropMinAnimationListener(private val view: View) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        view.visibility = View.GONE
    }
}
