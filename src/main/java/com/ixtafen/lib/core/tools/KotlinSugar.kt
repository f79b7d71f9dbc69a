/*
 * Extension helpers that attach animation listeners which react only to end or update events, and
 * return the receiver so calls can be chained.
 */
package com.ixtafen.lib.core.tools

import android.animation.Animator
import android.animation.ValueAnimator
import android.view.ViewPropertyAnimator

fun ViewPropertyAnimator.onEnd(function: () -> Unit): ViewPropertyAnimator {
    // setListener replaces any listener already set on this ViewPropertyAnimator. Animator.onEnd
    // below uses addListener, which adds to the existing listeners.
    return this.setListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {
        }

        override fun onAnimationEnd(animation: Animator) {
            function()
        }

        override fun onAnimationCancel(animation: Animator) {
        }

        override fun onAnimationStart(animation: Animator) {
        }
    })
}

fun ValueAnimator.onUpdate(function: (ValueAnimator) -> Unit): ValueAnimator {
    addUpdateListener { function(it) }
    return this
}

fun Animator.onEnd(function: () -> Unit): Animator {
    addListener(object : Animator.AnimatorListener {
        override fun onAnimationRepeat(animation: Animator) {

        }

        // Android's Animator also calls onAnimationEnd after cancel, so this callback runs for
        // cancelled animations as well.
        override fun onAnimationEnd(animation: Animator) {
            function.invoke()
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationStart(animation: Animator) {

        }

    })
    return this
}
