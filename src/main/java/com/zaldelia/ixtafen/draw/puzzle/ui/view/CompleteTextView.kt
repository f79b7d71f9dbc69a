/*
 * Draws a label with a thick black outline and fills it from the left in a highlight colour, up to
 * a progress fraction, with the rest of the fill white. Each onSurfaceDraw strokes the outline
 * straight onto the canvas, then draws the full-size bitmap built by getTextBitmap over it.
 * setText and setProgress store their value and request a redraw. onLayout reapplies the current
 * progress, so the label is redrawn after each layout.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet

import com.zaldelia.ixtafen.draw.puzzle.ui.view.surface.BaseSurfaceView
import com.zaldelia.utils.ScreenUtils

class CompleteTextView(context: Context, attributeSet: AttributeSet?) :
    BaseSurfaceView(context, attributeSet) {
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val strokePaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mShaderColor = Color.parseColor("#FFCE01")
    /**
     * DST_ATOP keeps the drawn rectangle only where the text is opaque and shows the text
     * elsewhere, trimming the highlight to the glyph shapes.
     */
    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.DST_ATOP)
    private val mTextSize = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 24f else 18f)
    /**
     * Fraction of the text width drawn in the highlight colour; 0.5 covers the left half of the
     * text bounds.
     */
    private var mProgress = .5f
    private val mTextBound = Rect()
    private var mText = ""

    init {
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.strokeCap = Paint.Cap.ROUND
        mTextPaint.color = Color.WHITE
        mTextPaint.textSize = mTextSize

        strokePaint.typeface = mTextPaint.typeface
        strokePaint.flags = mTextPaint.flags
        strokePaint.alpha = mTextPaint.alpha
        // 设置手动加粗的文字大小
        strokePaint.textSize = mTextPaint.textSize
        // 先绘制外框,再填充内部
        strokePaint.style = Paint.Style.STROKE
        // 设置外框的颜色
        strokePaint.color = Color.BLACK
        // 设置外框的宽度
        strokePaint.strokeWidth = ScreenUtils.dip2px(3f)
    }

    /**
     * Builds three view-sized bitmaps: the white text, the highlight rectangle and their
     * composite. The first two are recycled here, and onSurfaceDraw recycles the returned one.
     */
    private fun getTextBitmap(): Bitmap {
        mTextPaint.getTextBounds(
            mText,
            0,
            mText.length,
            mTextBound
        )
        // X轴
        val startX = (measuredWidth / 2f) - (mTextBound.width() / 2f)
        // Y轴
        val startY = (measuredHeight / 2f) - (mTextBound.height() / 2f)
        // 绘制按照进度绘制遮罩矩形
        val reBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val reCanvas = Canvas(reBitmap)

        // The colour is reset on every call, since the previous call left mTextPaint in the
        // highlight colour.
        mTextPaint.color = Color.WHITE
        reCanvas.drawText(
            mText,
            startX, startY + mTextBound.height(), mTextPaint
        )

        val rectBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val rectCanvas = Canvas(rectBitmap)

        // Example: text bounds 200 wide with progress 0.25 give a rectangle 50 wide, starting at
        // the text's left edge.
        mTextPaint.color = mShaderColor
        rectCanvas.drawRect(
            startX,
            startY,
            startX + mTextBound.width() * mProgress,
            startY + mTextBound.height(),
            mTextPaint
        )
        val finalBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val finalCanvas = Canvas(finalBitmap)
        finalCanvas.save()

        finalCanvas.drawBitmap(rectBitmap, 0f, 0f, mTextPaint)
        // The rectangle is the destination and the text is the source. Inside the glyphs,
        // rectangle pixels stay highlighted and the rest shows white, while outside the glyphs
        // nothing remains.
        mTextPaint.xfermode = mXfermode
        finalCanvas.drawBitmap(reBitmap, 0f, 0f, mTextPaint)
        finalCanvas.restore()
        // 清除
        mTextPaint.xfermode = null
        reBitmap.recycle()
        rectBitmap.recycle()
        return finalBitmap
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        setProgress(mProgress)
    }

    override fun onSurfaceDraw(canvas: Canvas) {
        mTextPaint.getTextBounds(
            mText,
            0,
            mText.length,
            mTextBound
        )
        // X轴
        val startX = (measuredWidth / 2f) - (mTextBound.width() / 2f)
        // Y轴
        val startY = (measuredHeight / 2f) - (mTextBound.height() / 2f)
        // 绘制文字
        canvas.drawText(
            mText,
            startX, startY + mTextBound.height(), strokePaint
        )
        // 绘制进度
        val textBitmap = getTextBitmap()
        canvas.drawBitmap(textBitmap, 0f, 0f, null)
        textBitmap.recycle()
    }

    fun setProgress(progress: Float) {
        mProgress = progress
        invalidateSurface()
    }

    fun setText(text: String) {
        mText = text
        invalidateSurface()
    }
}
