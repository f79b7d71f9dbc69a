package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * Hides all three views before calling the end action, so that action sees them gone.
 */
class DismissDoneViewListener(
    private val topView: View,
    private val btmView: View,
    private val centerView: View,
    private val end: () -> Unit,
) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        topView.visibility = View.GONE
        btmView.visibility = View.GONE
        centerView.visibility = View.GONE
        end()
    }
}
