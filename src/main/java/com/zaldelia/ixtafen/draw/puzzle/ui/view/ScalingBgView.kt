/*
 * Fills the whole view with a horizontal white band that is opaque in the middle and fades to
 * transparent at both sides. The gradient is built in onLayout, so onSurfaceDraw draws nothing
 * until the first layout.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet

import com.zaldelia.ixtafen.draw.puzzle.ui.view.surface.BaseSurfaceView

class ScalingBgView(context: Context, attrs: AttributeSet?) :
    BaseSurfaceView(context, attrs) {
    private val mPaint: Paint by lazy { Paint(Paint.ANTI_ALIAS_FLAG) }
    private val alphaWhite = Color.parseColor("#00ffffff")
    private val mRectF = RectF()
    private var mLinearGradient: LinearGradient? = null
    private var mAnimationProgress = 0f

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mRectF.set(0f, 0f, width - 0f, height.toFloat())
        // With null positions the three colors sit at the start, middle and end; both points share
        // one y, so only x changes the color.
        mLinearGradient = LinearGradient(
            mRectF.left, mRectF.height() / 2, mRectF.right,
            mRectF.height() / 2,
            intArrayOf(alphaWhite, Color.WHITE, alphaWhite),
            null, Shader.TileMode.CLAMP
        )
    }

    override fun onSurfaceDraw(canvas: Canvas) {
        if (mLinearGradient != null) {
            mPaint.shader = mLinearGradient
            canvas.drawRect(mRectF, mPaint)
        }
    }
}
