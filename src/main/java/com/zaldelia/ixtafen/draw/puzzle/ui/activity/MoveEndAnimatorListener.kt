/*
 * Animator listener that runs the given end callback after the base onAnimationEnd, when an
 * animation finishes.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.Animator

import com.zaldelia.utils.imp.AnimatorImp

class MoveEndAnimatorListener(private val end: () -> Unit)
    : AnimatorImp() {

    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        end()
    }
}
