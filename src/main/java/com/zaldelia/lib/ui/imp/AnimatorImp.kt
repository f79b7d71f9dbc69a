/*
 * An Animator listener with empty bodies for all four callbacks, so subclasses override only the
 * events they need.
 */
package com.zaldelia.lib.ui.imp

import android.animation.Animator

open class AnimatorImp : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
}
