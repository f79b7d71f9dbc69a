/*
 * Gives a view press feedback: it shrinks on touch down and returns to full size on release or
 * cancel. Both ScaleAnimations are built once per view and reused for every touch. The touch
 * listener returns false, so click handling and other processing still go ahead.
 */
package com.zaldelia.lib.ui.util

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.ScaleAnimation

/**
 * @Description: 点击控件时兼容缩小的动效
 */
object ViewAnimatorUtil {
    /**
     * Scales about the view's centre over 20 ms. fillAfter keeps the end scale, so the view stays
     * shrunk until the release animation runs.
     */
    private fun getScaleAnimator(scaleS: Float, scaleE: Float): ScaleAnimation {
        val animation = ScaleAnimation(
            scaleS, scaleE, scaleS, scaleE,
            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.interpolator = LinearInterpolator()
        animation.duration = 20
        animation.fillAfter = true
        return animation
    }

    @JvmStatic
    @SuppressLint("ClickableViewAccessibility")
    fun setOnClickScaleAnimator(v: View?, minScale: Float) {
        if (v == null) return
        val as1 = getScaleAnimator(1f, minScale)
        val as2 = getScaleAnimator(minScale, 1f)
        v.setOnTouchListener { _, event ->
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    // Clearing first stops a running animation, so the new one starts from its own
                    // start scale.
                    v.clearAnimation()
                    v.startAnimation(as1)
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    v.clearAnimation()
                    v.startAnimation(as2)
                }
            }
            false
        }
    }
}
