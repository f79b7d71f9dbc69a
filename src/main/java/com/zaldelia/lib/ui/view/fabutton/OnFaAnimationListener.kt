/*
 * Receives flash progress from FaAnimationManager, from 0 to 1.
 */
package com.zaldelia.lib.ui.view.fabutton

/**
 * 动画回调
 *
 */
interface OnFaAnimationListener {
    fun onFlashAnimation(progress: Float) {}
}
