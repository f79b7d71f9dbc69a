/*
 * Draws a circular progress gauge that a moving wave fills from the bottom, with the percentage
 * centered in black. onLayout computes the content rect, the circle path and the wave width, and
 * onDraw composites the waves onto the circle. setProgress animates mProgress toward a target over
 * one second. startWave loops mWaveOffset across one wave period so that the crests scroll.
 */
package com.zaldelia.lib.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.annotation.Size
import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.ScreenUtils
import kotlin.math.min

class WaveProgressView(context: Context, attrs: AttributeSet?) :
    View(context, attrs, 0) {
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mContentRectF: RectF = RectF()

    @Size(value = 1)
    private var mProgress = 0f
    /**
     * The inset from each edge to the content rect: 18dp on a pad and 12dp otherwise.
     */
    private val SPACE_SIZE: Float
    private val SHADOW_SIZE: Float
    private val OFFSET_Y: Float
    private var mWaveColor = Color.WHITE

    private val mPathBg: Path = Path()
    private var mValueAnimator: ValueAnimator? = null
    private var mProgressChangeAnimator: ValueAnimator? = null
    private var mWaveOffset = 0f
    private var mCircleWidth = 0f

    @Size(value = 1)
    private var mCircleRadius = 0f



    init {
        SPACE_SIZE = ScreenUtils.dip2px(context, if (ScreenUtils.isPad(context)) 18f else 12f)
        SHADOW_SIZE = ScreenUtils.dip2px(context, 0f)
        OFFSET_Y = ScreenUtils.dip2px(context, 2f)
        // Drawing runs in software for this view.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.isFakeBoldText = true
        mPaint.textSize = ScreenUtils.dip2px(context, 11f)
    }

    private fun drawContent(canvas: Canvas, paint: Paint) {
        paint.color = Color.WHITE
        // Drawing into a separate layer lets the later SRC_ATOP waves composite against the circle
        // alone.
        val saveCount = canvas.saveLayer(0F, 0F, width.toFloat(), height.toFloat(), null, Canvas.ALL_SAVE_FLAG)
        canvas.drawPath(mPathBg, paint)
        // SRC_ATOP keeps wave pixels only where the circle was drawn, which clips both waves to
        // the circle.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP)
        paint.color = CalculationUtils.setColorAlpha(mWaveColor, 200)
        canvas.drawPath(getPath(), paint)
        paint.color = CalculationUtils.setColorAlpha(mWaveColor, 120)
        // The second wave is lighter, with alpha 120 against 200, and is drawn over the first.
        canvas.drawPath(getPathTwo(), paint)
        canvas.restoreToCount(saveCount)
        paint.xfermode = null

    }

    private fun drawText(canvas: Canvas, paint: Paint) {
        // The value is truncated, not rounded: a progress of 0.456 shows as "45%".
        val text = "${(mProgress*100).toInt()}%"
        val textHeight = paint.fontMetrics.bottom - paint.fontMetrics.top
        paint.color = Color.BLACK
        // Adding (bottom + top) / 2 to the centered text box gives a baseline that centers the
        // glyphs vertically.
        canvas.drawText(text, width/2f, (height + textHeight)/2 + (paint.fontMetrics.bottom + paint.fontMetrics.top)/ 2F, paint)
    }


    private fun getPath(): Path {
        val path = Path()
        path.reset()
        // Each quadTo spans half a period, so one period equals mCircleWidth and two periods are
        // drawn. Shifting by mCircleWidth therefore repeats the shape seamlessly.
        val x = mCircleWidth / 4f
        val y = mCircleWidth / 12f
        val k = (width - mCircleWidth) / 2f - mCircleWidth + mWaveOffset
        // The waterline starts mCircleWidth/15 above the circle's bottom and rises by progress ×
        // (mCircleWidth − y). With mCircleWidth 200, y is about 16.7, so a progress of 0.5 lifts
        // it about 91.7px.
        val kY = (height + mCircleWidth) / 2f - mCircleWidth / 15f - mProgress * (mCircleWidth - y)
        path.moveTo(k, kY)
        path.quadTo(k + x, kY+y, k+x * 2, kY)
        path.quadTo(k + x * 3, kY-y, k+x * 4, kY)
        path.quadTo(k + mCircleWidth + x, kY+y, k+mCircleWidth + x * 2, kY)
        path.quadTo(k + mCircleWidth + x * 3, kY-y, k+mCircleWidth + x * 4, kY)
        path.lineTo(width / 2f + mCircleWidth / 2f, height.toFloat())
        path.lineTo(width / 2f - mCircleWidth / 2f, height.toFloat())
        path.close()
        return path
    }

    private fun getPathTwo(): Path {
        val path = Path()
        path.reset()
        val x = mCircleWidth / 4f
        val y = mCircleWidth / 14f
        // This wave sits one fifth of the width to the left of the first, with a flatter amplitude
        // of mCircleWidth/14, so the two crests never line up.
        val k = (width - mCircleWidth) / 2f - mCircleWidth + mWaveOffset - mCircleWidth / 5f
        val kY = (height + mCircleWidth) / 2f - mCircleWidth / 15f - mProgress * (mCircleWidth - y)
        path.moveTo(k, kY)
        path.quadTo(k + x, kY+y, k+x * 2, kY)
        path.quadTo(k + x * 3, kY-y, k+x * 4, kY)
        path.quadTo(k + mCircleWidth + x, kY+y, k+mCircleWidth + x * 2, kY)
        path.quadTo(k + mCircleWidth + x * 3, kY-y, k+mCircleWidth + x * 4, kY)
        path.lineTo(width / 2f + mCircleWidth / 2f, height.toFloat())
        path.lineTo(width / 2f - mCircleWidth / 2f, height.toFloat())
        path.close()
        return path
    }



    private fun initPath() {
        // The circle is built from the content rect's width. Here it is centered and scaled
        // uniformly to fit: a 300×200 rect gives a 300px circle, s = min(1, 0.667), so its
        // diameter becomes 200.
        if (mPathBg.isEmpty || mContentRectF.isEmpty) return
        val bound = RectF()
        mPathBg.computeBounds(bound, false)
        val matrix = Matrix()
        val dx = mContentRectF.centerX() - bound.centerX()
        val dy = mContentRectF.centerY() - bound.centerY()
        matrix.setTranslate(dx, dy)
        val s = min(mContentRectF.width() / bound.width(), mContentRectF.height() / bound.height())
        matrix.postScale(s, s, mContentRectF.centerX(), mContentRectF.centerY())
        mPathBg.transform(matrix)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        mValueAnimator?.let {
            // Resumes only an animator that was paused on detach. An animator that was cancelled
            // is not restarted.
            if (it.isPaused) {
                it.resume()
            }
        }
    }

    override fun onDetachedFromWindow() {
        mValueAnimator?.pause()
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        if (mContentRectF.isEmpty) return
        // Everything is shifted down by OFFSET_Y (2dp).
        canvas.translate(0F, OFFSET_Y)
        drawContent(canvas, mPaint)
        drawText(canvas, mPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // A zero width leaves mContentRectF empty, so onDraw draws nothing.
        if (width <= 0) return
        mContentRectF.set(SHADOW_SIZE + SPACE_SIZE,
            SHADOW_SIZE + SPACE_SIZE,
            width - SHADOW_SIZE - SPACE_SIZE,
            height - SHADOW_SIZE - SPACE_SIZE)
        mCircleWidth = min(mContentRectF.width(), mContentRectF.height())
        mCircleRadius = mCircleWidth / 2f
        mPathBg.reset()
        mPathBg.addCircle(mContentRectF.centerX(), mContentRectF.centerY(), mContentRectF.width() / 2f, Path.Direction.CW)
        initPath()
    }

    /**
     * 设置当前进度
     * @param progress progress
     */
    fun setProgress(@Size(value = 1) progress: Float) {
        mProgressChangeAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
        // The start value is captured, so a new call continues from wherever a cancelled animation
        // left mProgress.
        val lastProgress = mProgress
        // The animator runs from 0 to the delta and adds it to the start value. Going from 0.2 to
        // 0.8 animates 0 to 0.6 over 1000ms.
        mProgressChangeAnimator = ValueAnimator.ofFloat(progress - mProgress).apply {
            duration = 1000L
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                mProgress = lastProgress + valueAnimator.animatedValue as Float
                postInvalidateOnAnimation()
            }
        }
        mProgressChangeAnimator?.start()
    }

    /**
     * 设置水波颜色
     * @param color color
     */
    fun setWaveColor(color: Int) {
        // The new color takes effect at the next redraw.
        mWaveColor = color
    }

    /**
     * 开始水波动画
     */
    fun startWave() {
        // Cancelling a running previous animator fires its end listener, which resets mProgress to
        // 0.
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        // The offset runs from 0 to one wave period, so each loop of 1500ms moves the wave by
        // exactly one period.
        mValueAnimator = ValueAnimator.ofFloat(mCircleWidth).apply {
            repeatCount = ValueAnimator.INFINITE
            duration = 1500L
            interpolator = LinearInterpolator()
            addUpdateListener { valueAnimator ->
                mWaveOffset = valueAnimator.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter(){
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // An infinitely repeating animator only ends when it is cancelled, for example
                    // by stopWave, and at that point the gauge drops to 0%.
                    mProgress = 0F
                    postInvalidateOnAnimation()
                }
            })
        }
        mValueAnimator?.start()
    }

    /**
     * 停止水波动画
     */
    fun stopWave() {
        mValueAnimator?.cancel()
        mProgressChangeAnimator?.let {
            if (it.isRunning) {
                it.cancel()
            }
        }
    }
}
