/*
 * Holds ButtonTouchClickListeners and is fed touch events by its owner. On up, it releases every
 * pressed button. On move, it releases a pressed button once the point leaves that button's view.
 * It never consumes the event.
 */
package com.zaldelia.ixtafen.draw.puzzle.listener

import android.view.MotionEvent
import android.view.View
import com.zaldelia.utils.EventUtils

/**
 * 管理btn按下效果，部分按钮会用到其他扩展的按钮效果
 */
class ButtonTouchManager {
    private val mViewTouchList = mutableListOf<ButtonTouchClickListener>()

    fun addView(listener: ButtonTouchClickListener) {
        mViewTouchList.add(listener)
    }

    fun onTouch(event: MotionEvent?): Boolean {
        when (event?.action) {
            MotionEvent.ACTION_UP -> {
                mViewTouchList.forEach {
                    if (it.isPress) {
                        it.upContentPadding(false)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                mViewTouchList.forEach {
                    if (it.isPress && !EventUtils.isViewAction(it.view, event.x, event.y)) {
                        it.upContentPadding(false)
                    }
                }
            }
        }
        return false
    }

    /**
     * 删除外部不要管理的view TouchEvent
     */
    fun removeView(view: View) {
        // The explicit iterator lets every entry for the view be removed during the loop without a
        // concurrent modification error.
        val iterator = mViewTouchList.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().view == view) {
                view.setOnTouchListener(null)
                iterator.remove()
            }
        }
    }
}
