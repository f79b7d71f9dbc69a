/*
 * Supplies no-op start and repeat callbacks so implementers override only what they need.
 */
package com.zaldelia.utils.imp

import android.view.animation.Animation

/**
 * 为了不用每次都重写所有方法才过来的接口。
 */
interface AnimationListenerImp : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {

    }

    override fun onAnimationRepeat(animation: Animation?) {

    }

    override fun onAnimationEnd(animation: Animation?) {
        // Detaches this listener once the animation ends.
        animation?.setAnimationListener(null)
    }
}
