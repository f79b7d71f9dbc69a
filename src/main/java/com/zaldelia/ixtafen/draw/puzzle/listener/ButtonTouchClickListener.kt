/*
 * Gives a view a pressed look while touched. On down it marks the view pressed and swaps in the
 * pressed drawable, and on up it restores the default drawable. If paddingTop is set, the content
 * also shifts down while pressed. An OnTouchChangeListener can take over this change by returning
 * true. onTouch always returns false, so the view still runs its normal touch and click handling.
 */
package com.zaldelia.ixtafen.draw.puzzle.listener

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView

class ButtonTouchClickListener(val view: View, private val paddingTop: Int,
                               private var defaultResId: Int,
                               private var pressResId: Int) : View.OnTouchListener {
    private var mOnTouchChangeListener: OnTouchChangeListener? = null
    /**
     * Public so ButtonTouchManager can check and release buttons left pressed.
     */
    var isPress = false

    private fun changeState(press: Boolean) {
        if (view is ImageView) {
            view.setImageResource(if (press) pressResId else defaultResId)
        } else {
            view.setBackgroundResource(if (press) pressResId else defaultResId)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
        if (v != null && v == view) {
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    isPress = true
                    upContentPadding(true)
                }
                MotionEvent.ACTION_UP -> {
                    if (isPress) {
                        isPress = false
                        upContentPadding(false)
                    }
                }
                else -> {}
            }
        }
        return false
    }

    fun setOnTouchChangeListener(listener: OnTouchChangeListener) {
        this.mOnTouchChangeListener = listener
    }

    fun setStateDrawable(defaultId: Int, pressId: Int) {
        defaultResId = defaultId
        pressResId = pressId
        changeState(isPress)
    }

    fun upContentPadding(isPress: Boolean) {
        if (mOnTouchChangeListener?.onTouchChange(isPress, paddingTop) == true) {
            return
        }
        // When paddingTop is NO_PADDING (Int.MAX_VALUE), padding is left untouched. Otherwise
        // left, right and bottom padding are reset to 0.
        if (paddingTop != NO_PADDING) {
            view.setPadding(0, if (isPress) paddingTop else 0, 0, 0)
        }
        changeState(isPress)
    }

    companion object {
        const val NO_PADDING = Int.MAX_VALUE
    }

}
