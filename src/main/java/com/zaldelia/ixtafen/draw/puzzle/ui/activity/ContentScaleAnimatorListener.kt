/*
 * An Animator listener that calls the end callback after the base class's onAnimationEnd handling
 * has run.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.Animator
import com.zaldelia.utils.imp.AnimatorImp

class ContentScaleAnimatorListener(private val end: () -> Unit) : AnimatorImp() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        end()
    }
}
