package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * AnimationListener implementers used by UI animations.
 *
 * Each listener handles its own onAnimationEnd behavior and then invokes the provided end callback.
 */
internal class DismissBtmDoneViewListener(
    private val btmView: View,
    private val end: () -> Unit
) : AnimationListenerImp {
    /**
     * Hides the bottom view only after the dismiss animation ends, so the animation stays visible
     * while it runs.
     */
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        btmView.visibility = View.GONE
        // Called after hiding, so end sees the view already GONE.
        end()
    }
}
