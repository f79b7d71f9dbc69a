/*
 * Draws a time bar with three star markers in its left half, lit by an orange-to-yellow gradient
 * that shrinks from the right as currentProgress goes from 0 to 1. Each frame paints the grey
 * track, then masks a gradient copy of the track with a white rectangle (1 - progress) times the
 * track width, then draws the stars. getRate turns the remaining lit length into a score from 1 to
 * 3 by comparing it with the marker positions.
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

class GameTimeDownView(context: Context, attrs: AttributeSet) : BaseSurfaceView(context, attrs) {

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

    /**
     * Each star is centered on the matching circle from drawProgress and centered vertically in
     * the view.
     */
    private fun drawBitmap(canvas: Canvas) {
        canvas.drawBitmap(mBitmapStar, PADDING + mCircleRadius - mBitmapStar.width / 2f, (height - mBitmapStar.height) / 2f, null)
        canvas.drawBitmap(mBitmapStar, PADDING + mRectProgress.width() / 4f - mBitmapStar.width / 2f, (height - mBitmapStar.height) / 2f, null)
        canvas.drawBitmap(mBitmapStar, PADDING + mRectProgress.width() / 2f - mCircleRadius - mBitmapStar.width / 2f, (height - mBitmapStar.height) / 2f, null)
    }

    private fun drawContent(canvas: Canvas) {
        // Bitmap.createBitmap rejects a zero or negative size, so drawing waits until the view has
        // a real size.
        if (width <= 0 || height <= 0) return

        drawProgress(canvas, mBgPaint)

        val bitmapProgress: Bitmap = getBitmapProgress()
        canvas.drawBitmap(bitmapProgress, 0f, 0f, null)
        bitmapProgress.recycle()

        drawBitmap(canvas)
    }

    private fun drawProgress(canvas: Canvas, paint: Paint) {
        canvas.drawRoundRect(mRectProgress, mCircleRadius, mCircleRadius, paint)
        // The first circle's left edge touches the track start, the second is centered at a
        // quarter of the track, and the third's right edge touches the half-way point.
        canvas.drawCircle(PADDING + mCircleRadius, height / 2f, mCircleRadius, paint)
        canvas.drawCircle(PADDING + mRectProgress.width() / 4f, height / 2f, mCircleRadius, paint)
        canvas.drawCircle(PADDING + mRectProgress.width() / 2f - mCircleRadius, height / 2f, mCircleRadius, paint)
    }

    private fun getBitmapProgress(): Bitmap {
        // 1. white mask covering the remaining time
        val bitmapDecrease: Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.color = Color.WHITE
        val left: Float = PADDING
        // With a 400 px track, progress 0 lights all 400 px, 0.25 lights 300 and 1 lights none;
        // the rectangle always starts at PADDING, so the lit part shrinks from the right.
        Canvas(bitmapDecrease).drawRect(
                left, 0f, left + mRectProgress.width() * (1 - currentProgress), height.toFloat(), paint
        )

        // 2. gradient ring
        val bitmapRecrease: Bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        drawProgress(Canvas(bitmapRecrease), ringPaint)

        // final bitmap
        val bmp: Bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888)
        val canvas: Canvas = Canvas(bmp)
        canvas.save()
        canvas.drawBitmap(bitmapRecrease, 0f, 0f, paint)
        // DST_IN keeps the gradient track only where the white rectangle is opaque.
        paint.xfermode = mXfermode
        canvas.drawBitmap(bitmapDecrease, 0f, 0f, paint)
        canvas.restore()
        paint.xfermode = null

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

        // mCircleRadius sets the bar thickness and the marker positions, so it must be known
        // before onLayout builds mRectProgress.
        mCircleRadius = sqrt(						// half the diagonal of the star bitmap
                ((mBitmapStar.width * mBitmapStar.width + mBitmapStar.height * mBitmapStar.height).toDouble())).toFloat() / 2
    }

    private fun refreshView() {
        invalidateSurface()
    }

    @SuppressLint("DrawAllocation")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Spans the full width at mid-height, so it is rebuilt on every layout pass.
        mLinearGradient = LinearGradient(
                0f, height / 2f, width.toFloat(), height / 2f,
                mColors, null, Shader.TileMode.CLAMP
        )
        ringPaint.shader = mLinearGradient

        mRectProgress.set(
                PADDING, (height - mCircleRadius) / 2, width - PADDING, (height + mCircleRadius) / 2
        )
        mRectMask.set(PADDING, 0f, height.toFloat(), width - PADDING)
    }

    override fun onSurfaceDraw(canvas: Canvas) {
        drawContent(canvas)
    }

    fun setProgress(progress: Float) {
        // Any value above 1 makes the lit length negative, so getRate then returns 1.
        currentProgress = progress
        refreshView()
    }

    // number of stars still earned by the remaining time
    fun getRate(): Int {
        // With a 400 px track and a 20 px radius, three stars need more than 160 lit pixels, the
        // third circle's left edge; at progress 0.7 the lit length is 120, which passes the second
        // test of 100 - 0.7 = 99.3 and gives 2; at 0.9 it is 40 and gives 1.
        val mProgress: Float = mRectProgress.width() * (1 - currentProgress)
        return when {
            mProgress > mRectProgress.width() / 2f - mCircleRadius * 2 -> {
                3
            }
            mProgress > mRectProgress.width() / 4f - currentProgress -> {
                2
            }
            else -> {
                1
            }
        }
    }

    /**
     * Declared last, since Kotlin runs initializers in declaration order and initVariable needs
     * the paints and the star bitmap.
     */
    init {
        initVariable()
    }
}
