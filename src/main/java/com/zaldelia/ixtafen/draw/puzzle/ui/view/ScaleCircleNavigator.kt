/*
 * Draws one circle per page in a row, each at its own radius from mRadii, centred vertically, with
 * centres one max diameter plus the spacing apart. The setters store sizes and colours, then
 * redraw or re-measure. setCircleCount rebuilds mRadii from the current index and radii, and
 * setMaxRadius and setMinRadius reset the existing entries, so the count and radius setters can be
 * called in any order. After that the pager callbacks drive it: onPageScrolled rewrites the radii
 * and onPageSelected moves the selected colour.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.MotionEvent
import android.view.View
import net.lucode.hackware.magicindicator.MagicIndicator
import kotlin.math.abs

/**
 * Page dots for the difficulty pager: the current page's dot grows to the max radius, the others
 * shrink to the min radius, and during a drag the two dots involved trade sizes with the offset.
 * A tap on a dot reports its index.
 */
class ScaleCircleNavigator(context: Context) : View(context), MagicIndicator.Navigator {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mCircleCount = 0
    private var mNormalCircleColor = 0
    private var mSelectedCircleColor = 0
    private var mCircleSpacing = 0
    private var mMaxRadius = 0
    private var mMinRadius = 0
    private var mCurrentIndex = 0
    /**
     * Current radius of each dot, sized to mCircleCount; onDraw reads it only for indices below
     * the count.
     */
    private var mRadii = FloatArray(0)
    private var mCircleClickListener: ((Int) -> Unit)? = null

    fun setCircleCount(count: Int) {
        mCircleCount = count
        mRadii = FloatArray(count) { if (it == mCurrentIndex) mMaxRadius.toFloat() else mMinRadius.toFloat() }
        requestLayout()
    }

    fun setNormalCircleColor(color: Int) {
        mNormalCircleColor = color
        invalidate()
    }

    fun setSelectedCircleColor(color: Int) {
        mSelectedCircleColor = color
        invalidate()
    }

    fun setCircleSpacing(spacing: Int) {
        mCircleSpacing = spacing
        requestLayout()
    }

    fun setMaxRadius(radius: Int) {
        mMaxRadius = radius
        resetRadii()
        requestLayout()
    }

    fun setMinRadius(radius: Int) {
        mMinRadius = radius
        resetRadii()
        invalidate()
    }

    fun setCircleClickListener(listener: (Int) -> Unit) {
        mCircleClickListener = listener
    }

    private fun resetRadii() {
        for (i in mRadii.indices) {
            mRadii[i] = if (i == mCurrentIndex) mMaxRadius.toFloat() else mMinRadius.toFloat()
        }
    }

    /**
     * With no left padding, max radius 10 and spacing 8, dot 2 is centred at 10 + 2 × 28 = 66.
     */
    private fun circleX(index: Int): Float =
        paddingLeft + mMaxRadius + index * (2f * mMaxRadius + mCircleSpacing)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Three dots of max radius 10 with spacing 8 want 60 + 16 = 76 px plus padding;
        // resolveSize lets the parent's spec cap or fix that.
        val width = paddingLeft + paddingRight + mCircleCount * 2 * mMaxRadius +
                (mCircleCount - 1).coerceAtLeast(0) * mCircleSpacing
        val height = paddingTop + paddingBottom + 2 * mMaxRadius
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cy = height / 2f
        for (i in 0 until mCircleCount) {
            mPaint.color = if (i == mCurrentIndex) mSelectedCircleColor else mNormalCircleColor
            canvas.drawCircle(circleX(i), cy, mRadii[i], mPaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Without a listener, touches go to View; with one, every event is consumed so the
        // ACTION_UP arrives, and the dot nearest the release x is picked, ties keeping the lower
        // index.
        val listener = mCircleClickListener ?: return super.onTouchEvent(event)
        if (event.action == MotionEvent.ACTION_UP && mCircleCount > 0) {
            var nearest = 0
            for (i in 1 until mCircleCount) {
                if (abs(circleX(i) - event.x) < abs(circleX(nearest) - event.x)) nearest = i
            }
            listener(nearest)
        }
        return true
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (mCircleCount == 0) return
        // With max 10, min 4, position 1 and offset 0.5, dot 1 gets 10 − 3 = 7 and dot 2 gets 4 +
        // 3 = 7, while all others drop to 4.
        val span = mMaxRadius - mMinRadius
        for (i in 0 until mCircleCount) {
            mRadii[i] = when (i) {
                position -> mMaxRadius - span * positionOffset
                position + 1 -> mMinRadius + span * positionOffset
                else -> mMinRadius.toFloat()
            }
        }
        invalidate()
    }

    override fun onPageSelected(position: Int) {
        // Only the colour follows the selection; radii change in onPageScrolled or when a radius
        // setter resets them.
        mCurrentIndex = position
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
