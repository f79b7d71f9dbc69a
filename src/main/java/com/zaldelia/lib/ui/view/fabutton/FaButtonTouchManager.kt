/*
 * Holds a list of buttons and, for each touch event, releases every pressed button when the finger
 * lifts or moves outside that button, passing mIsRightUp = false in both cases.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.view.MotionEvent
import com.zaldelia.lib.ui.util.ClickEventUtils

/**
 * 按钮的触摸控制管理类
 */
class FaButtonTouchManager {
    private val mViewTouchList = mutableListOf<FaButton>()

    fun addView(listener: FaButton) {
        // Duplicates are not filtered.
        mViewTouchList.add(listener)
    }

    fun clear() {
        mViewTouchList.clear()
    }

    /**
     * 统一控制所有按钮的手指事件
     *
     * @param event 触摸事件
     * @return boolean 始终返回 false
     */
    fun onTouch(event: MotionEvent?): Boolean {
        // A null event gives a null action, which matches neither branch.
        val what = event?.action
        when (what) {
            MotionEvent.ACTION_UP -> {
                mViewTouchList.forEach {
                    if (it.isPress()) {
                        it.clickButton(mIsRightUp = false, event = event)
                    }
                }
            }
            MotionEvent.ACTION_MOVE -> {
                // 处理手指滑出按钮区域
                mViewTouchList.forEach {
                    // event is non-null here because its action matched.
                    if (it.isPress() && !ClickEventUtils.isViewAction(it, event!!.x, event!!.y)) {
                        it.clickButton(mIsRightUp = false, event = event)
                    }
                }
            }
        }
        return false
    }
}
