/*
 * A view animation listener that hides the progress, prop and game views when the animation ends,
 * and then calls the end callback.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import android.view.animation.Animation
import com.zaldelia.utils.imp.AnimationListenerImp

class DismissPlayPropViewListener(
    private val progressView: View,
    private val propView: View,
    private val gameView: View,
    private val end: () -> Unit,
) : AnimationListenerImp {

    override fun onAnimationEnd(animation: Animation?) {
        super.onAnimationEnd(animation)
        progressView.visibility = View.GONE
        propView.visibility = View.GONE
        gameView.visibility = View.GONE
        // This runs only after all three views are GONE, so end always sees them hidden.
        end()
    }
}
