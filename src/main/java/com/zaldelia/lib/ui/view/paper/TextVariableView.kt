/*
 * Draws one tab title that moves by a progress from 0 to 1 between a small state in the default
 * color and a large state in the selected color. The title is rendered at the maximum size into an
 * offscreen bitmap that is sized on layout, with the two colors cross-faded by alpha. onDraw then
 * scales that bitmap through a matrix toward the minimum size. setTitle and the size and color
 * setters only store values, so reMeasure or setProgress is needed to apply them.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import com.zaldelia.utils.ScreenUtils

class TextVariableView(context: Context) : View(context) {
    private var mProgress: Float = 0f
    /**
     * Horizontal padding added on each side of the measured title in reMeasure.
     */
    private val SPACE_WIDTH: Float = ScreenUtils.dip2px(context, 6f)
    private var mCanvas: Canvas? = null
    private var mDrawFilter: PaintFlagsDrawFilter = PaintFlagsDrawFilter(
        0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG
    )
    private var mBitmap: Bitmap? = null
    private val mPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var mTitle: String = ""
    private var mMaxSize: Float = ScreenUtils.dip2px(context, 20f)
    private var mMinSize: Float = ScreenUtils.dip2px(context, 12f)
    private var mSelectColor: Int = Color.BLACK
    private var mDefaultColor: Int = Color.parseColor("#808080")
    private val mMatrix: Matrix = Matrix()
    /**
     * Alpha bytes are taken from the configured colors, because assigning mPaint.alpha replaces
     * the color's own alpha.
     */
    private var mDefaultColorAlpha: Int = 255
    private var mSelectColorAlpha: Int = 255

    init {
        initPaint()
    }

    private fun createBitmap() {
        // Allocates a new bitmap only when none exists, the old one was recycled, or the view size
        // changed, and frees the old bitmap first.
        if (width > 0 && height > 0) {
            if (mBitmap == null || mBitmap!!.isRecycled ||
                width != mBitmap!!.width || height != mBitmap!!.height
            ) {
                if (mBitmap != null && !mBitmap!!.isRecycled) {
                    mBitmap!!.recycle()
                }
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                mCanvas = Canvas(mBitmap!!)
                reDraw()
            }
        }
    }

    private fun drawText() {
        // Clears to fully transparent so that earlier frames do not build up.
        mCanvas?.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)

        mPaint.color = mDefaultColor
        // The default color fades out as progress rises. With progress 0.25 and an opaque default
        // color, its alpha is 191.
        mPaint.alpha = ((1 - mProgress) * mDefaultColorAlpha).toInt()
        // The baseline sits at three quarters of the height, the same point resetMatrix uses as
        // the scale pivot.
        mCanvas?.drawText(mTitle, mBitmap!!.width / 2f, mBitmap!!.height * 3 / 4f, mPaint)

        mPaint.color = mSelectColor
        // The selected color fades in over the same text. For color 0x80000000 and progress 0.5,
        // its alpha is 64.
        mPaint.alpha = (mProgress * mSelectColorAlpha).toInt()
        mCanvas?.drawText(mTitle, mBitmap!!.width / 2f, mBitmap!!.height * 3 / 4f, mPaint)
    }

    private fun initPaint() {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.style = Paint.Style.FILL
        mPaint.textAlign = Paint.Align.CENTER
        mPaint.textSize = mMaxSize
        mPaint.isFakeBoldText = true
    }

    private fun reDraw() {
        drawText()
        resetMatrix()
        ViewCompat.postInvalidateOnAnimation(this)
    }

    // Scales the text bitmap between the min and max text size by progress.
    private fun resetMatrix() {
        // With min 12 and max 20 the base ratio is 0.6, so progress 0.5 gives 0.6 + 0.4 × 0.5 =
        // 0.8.
        val scale = mMinSize / mMaxSize + (1 - mMinSize / mMaxSize) * mProgress
        mMatrix.setScale(scale, scale, width / 2f, height * 3 / 4f)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (mBitmap == null || mBitmap!!.isRecycled) {
            return
        }

        // Smooths the scaled bitmap, because the text is drawn at the maximum size and shrunk
        // here.
        canvas?.drawFilter = mDrawFilter
        mBitmap?.let { canvas?.drawBitmap(it, mMatrix, null) }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        createBitmap()
    }

    fun reMeasure() {
        mPaint.textSize = mMaxSize
        // Width comes from the title measured at the maximum size, so the view fits the largest
        // state.
        val width = mPaint.measureText(mTitle) + SPACE_WIDTH * 2
        val params = layoutParams ?: ViewGroup.LayoutParams(width.toInt(), ViewGroup.LayoutParams.MATCH_PARENT)
        params.width = width.toInt()
        params.height = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams = params

        reDraw()
    }

    fun setMaxStateTextSize(size: Float) {
        mMaxSize = size
    }

    fun setMinStateTextSize(size: Float) {
        mMinSize = size
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        reDraw()
    }

    fun setTextDefaultColor(color: Int) {
        // Keeps the top byte of an ARGB int, which is the alpha, so 0x80FF0000 gives 128.
        mDefaultColorAlpha = color shr 24 and 0xff
        mDefaultColor = color
    }

    fun setTextSelectColor(color: Int) {
        mSelectColorAlpha = color shr 24 and 0xff
        mSelectColor = color
    }

    fun setTitle(title: String) {
        mTitle = title
    }
}
