package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * AnimationListener implementers used by UI animations.
 *
 * Each listener handles its own onAnimationEnd behavior and then invokes the provided end callback.
 */
internal class DismissDoneViewListener(
    private val btmView: View,
    private val centerView: View,
    private val end: () -> Unit
) : AnimationListenerImp {
    /**
     * Both views stay visible until the animation finishes, then are hidden together.
     */
    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        btmView.visibility = View.GONE
        centerView.visibility = View.GONE
        // Runs last, so end can rely on both views being GONE.
        end()
    }
}
