/*
 * Draws a horizontal track with three star markers and fills it from the left with an
 * orange-to-yellow gradient as the combined progress grows. Each frame paints the grey track, then
 * builds an offscreen bitmap in which a gradient copy of the same track is cut down to a white
 * rectangle sized by currentProgress, then draws the stars on top. onLayout must run first so the
 * track and gradient match the view size.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet

import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.ui.view.surface.BaseSurfaceView
import com.zaldelia.utils.ScreenUtils

import kotlin.math.sqrt

class GameIntegralView(context: Context, attrs: AttributeSet) : BaseSurfaceView(context, attrs) {

    private val mColors = intArrayOf(
            Color.parseColor("#ff630d"), Color.parseColor("#ffbe1e"), Color.parseColor("#ffbe1e")
    )
    private val PADDING = ScreenUtils.dip2px(2f)

    private var currentProgress: Float = 0f
    private var mCircleRadius = 0f

    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)

    private var mLinearGradient: LinearGradient = LinearGradient(
            0f, 0f, 0f, 0f,
            mColors, null, Shader.TileMode.CLAMP
    )

    private val ringPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val mBitmapStar: Bitmap by lazy {
        BitmapFactory.decodeResource(resources, R.drawable.play_ic_bright)
    }

    private val mRectProgress = RectF()
    private val mRectMask = RectF()

    private fun drawBitmap(canvas: Canvas) {
        drawStar(canvas, PADDING + mRectProgress.width() * 2 / 5f - mCircleRadius)
        drawStar(canvas, PADDING + mRectProgress.width() * 4 / 5f - mCircleRadius)
        drawStar(canvas, PADDING + mRectProgress.width() - mCircleRadius)
    }

    private fun drawCircle(canvas: Canvas, paint: Paint, cx: Float) {
        canvas.drawCircle(cx, height / 2f, mCircleRadius, paint)
    }

    private fun drawContent(canvas: Canvas) {
        // Bitmap.createBitmap rejects a zero or negative size, so nothing is drawn until the view
        // has a real size.
        if (width <= 0 || height <= 0) return

        drawProgress(canvas, mBgPaint)

        val bitmapProgress: Bitmap = getBitmapProgress()
        canvas.drawBitmap(bitmapProgress, 0f, 0f, null)
        // A new bitmap is made every frame, so it is recycled as soon as it has been copied to the
        // surface.
        bitmapProgress.recycle()

        drawBitmap(canvas)
    }

    private fun drawProgress(canvas: Canvas, paint: Paint) {
        // The bar is mCircleRadius thick with corners of that radius; each circle's center sits
        // one radius left of a mark at 2/5, 4/5 and the full track width, so its right edge lands
        // on that mark.
        canvas.drawRoundRect(mRectProgress, mCircleRadius, mCircleRadius, paint)
        // three circles
        drawCircle(canvas, paint, PADDING + mRectProgress.width() * 2 / 5f - mCircleRadius)
        drawCircle(canvas, paint, PADDING + mRectProgress.width() * 4 / 5f - mCircleRadius)
        drawCircle(canvas, paint, PADDING + mRectProgress.width() - mCircleRadius)
    }

    private fun drawStar(canvas: Canvas, left: Float) {
        canvas.drawBitmap(mBitmapStar, left - mBitmapStar.width / 2f, (height - mBitmapStar.height) / 2f, null)
    }

    private fun getBitmapProgress(): Bitmap {
        // 1. white mask covering the current progress
        val bitmapDecrease: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        var tmpProgress: Float = currentProgress
        if (tmpProgress > 1f) {
            tmpProgress = 1f
        }
        // Progress 0 to 1 fills the first four fifths of the track and anything above 1 fills the
        // last fifth: with a 500 px track, 0.5 reaches the first circle's right edge at 200, 1 the
        // second at 400, 1.5 ends at 450 and 2 fills all 500.
        val extraProgress: Float = if (currentProgress > 1f) currentProgress - 1f else 0f // 1/5
        val left: Float = PADDING + mRectProgress.width() * 4 / 5f * tmpProgress
        Canvas(bitmapDecrease).drawRect(
                PADDING, 0f, left + mRectProgress.width() / 5f * extraProgress, height.toFloat(), paint
        )

        // 2. gradient ring
        val bitmapRecrease: Bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        drawProgress(Canvas(bitmapRecrease), ringPaint)

        // final bitmap
        val bmp: Bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bmp)
        canvas.save()
        canvas.drawBitmap(bitmapRecrease, 0f, 0f, paint)
        // DST_IN keeps ring pixels only where the white mask is opaque, so the gradient shows only
        // over the filled part.
        paint.xfermode = mXfermode
        canvas.drawBitmap(bitmapDecrease, 0f, 0f, paint)
        canvas.restore()
        paint.xfermode = null

        // mark Bitmap for Recycle
        bitmapDecrease.recycle()
        bitmapRecrease.recycle()

        return bmp
    }

    private fun initVariable() {
        ringPaint.isAntiAlias = true
        ringPaint.isDither = true
        ringPaint.strokeCap = Paint.Cap.ROUND
        ringPaint.strokeJoin = Paint.Join.ROUND
        ringPaint.style = Paint.Style.FILL

        mBgPaint.isAntiAlias = true
        mBgPaint.isDither = true
        mBgPaint.style = Paint.Style.FILL
        mBgPaint.strokeCap = Paint.Cap.ROUND
        mBgPaint.strokeJoin = Paint.Join.ROUND
        mBgPaint.color = Color.parseColor("#D1D1D1")

        // This is the radius of the smallest circle around the star: a 40 by 30 star has a
        // diagonal of 50 and gives 25.
        mCircleRadius = sqrt(						// half the diagonal of the star bitmap
                ((mBitmapStar.width * mBitmapStar.width + mBitmapStar.height * mBitmapStar.height).toDouble())).toFloat() / 2
    }

    private fun refreshView() {
        invalidateSurface()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The gradient spans the full width at mid-height, so it is rebuilt whenever layout may
        // have changed the width.
        mLinearGradient = LinearGradient(
                0f, height / 2f, width.toFloat(), height / 2f,
                mColors, null, Shader.TileMode.CLAMP
        )
        ringPaint.shader = mLinearGradient

        // The track is centered vertically, mCircleRadius thick, and inset by PADDING on both
        // sides.
        mRectProgress.set(
                PADDING, (height - mCircleRadius) / 2, width - PADDING, (height + mCircleRadius) / 2
        )
        mRectMask.set(PADDING, 0f, height.toFloat(), width - PADDING)
    }

    override fun onSurfaceDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    fun setProgress(oProgress: Float, tProgress: Float) {
        // Only the sum matters to getBitmapProgress.
        currentProgress = oProgress + tProgress
        refreshView()
    }

    /**
     * Kept after all property initializers, since Kotlin runs them in declaration order and
     * initVariable needs the paints and the star bitmap.
     */
    init {
        initVariable()
    }
}
