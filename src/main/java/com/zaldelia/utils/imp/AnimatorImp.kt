/*
 * Open base with empty versions of all four Animator listener callbacks, so subclasses override
 * only what they need.
 */
package com.zaldelia.utils.imp

import android.animation.Animator

open class AnimatorImp : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {

    }

    override fun onAnimationEnd(animation: Animator) {

    }

    override fun onAnimationCancel(animation: Animator) {

    }

    override fun onAnimationStart(animation: Animator) {

    }
}
