/*
 * Animator listener that, when its animation ends, moves the image view over 600 ms through
 * DrawPuzzlePathActivity.startMoveAnimation. When that move finishes, it removes the view from
 * rootView and then runs end, so the callback sees the view already gone.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.Animator
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView

import com.zaldelia.utils.imp.AnimatorImp

class StepAddAnimatorListener(private val activity: DrawPuzzlePathActivity,
                              private val imageView: AppCompatImageView,
                              private val rootView: ViewGroup,
                              private val end: () -> Unit)
    : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)

        activity.startMoveAnimation(imageView, 600L) {
            rootView.removeView(imageView)
            end()
        }
    }
}
