/*
 * Releases pressed FaButtons from a shared touch stream. On ACTION_UP every pressed button gets
 * clickButton(false, event); on ACTION_MOVE only the pressed buttons for which
 * EventUtils.isViewAction returns false get it.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.fabutton

import android.view.MotionEvent
import com.zaldelia.utils.EventUtils

class FaButtonTouchManager {

    private val mViewTouchList = mutableListOf<FaButton>()

    fun addView(listener: FaButton) {
        mViewTouchList.add(listener)
    }

    fun clear() {
        mViewTouchList.clear()
    }

    fun onTouch(event: MotionEvent?): Boolean {
        val action = event?.action
        if (action == MotionEvent.ACTION_UP) {
            for (button in mViewTouchList) {
                if (button.isPress()) {
                    button.clickButton(false, event)
                }
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            for (button in mViewTouchList) {
                if (button.isPress()) {
                    if (!EventUtils.isViewAction(button, event!!.x, event.y)) {
                        button.clickButton(false, event)
                    }
                }
            }
        }
        // The event is never consumed, and a null event matches neither branch.
        return false
    }
}
