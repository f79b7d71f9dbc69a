package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * Hides all the views before calling the end action, so that action sees them gone. The
 * two-view form (btm, center) leaves out the top view.
 */
class DismissDoneViewListener(
    private val topView: View?,
    private val btmView: View,
    private val centerView: View,
    private val end: () -> Unit,
) : AnimationListenerImp {

    constructor(btmView: View, centerView: View, end: () -> Unit) : this(null, btmView, centerView, end)

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        topView?.visibility = View.GONE
        btmView.visibility = View.GONE
        centerView.visibility = View.GONE
        // Runs last, so end can rely on the views being GONE.
        end()
    }
}
