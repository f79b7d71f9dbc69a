/*
 * Draws a centred number on a surface, with an icon to its left and a caption to its right. Each
 * text gets a soft blurred rectangle behind it, an outline stroke and a gradient fill. The icon
 * bitmap is stored by the Pixel loader callback in init. Until it is set, onSurfaceDraw draws
 * nothing and setContent only stores its values. Once it is set, setContent measures both texts,
 * resizes the view through its layout params and requests a redraw, which runs drawContent. Both
 * text paints are shared by the number and the caption, so their size and shader are switched
 * before each use.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Shader
import android.graphics.Typeface
import android.text.TextPaint
import android.util.AttributeSet
import android.view.ViewGroup

import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.ui.view.surface.BaseSurfaceView
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.bitmap.Pixel

class ComboTextView(context: Context, attributeSet: AttributeSet?) :
    BaseSurfaceView(context, attributeSet) {
    /**
     * Outer margin added on each side of the measured content in setContent.
     */
    private val PADDING = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 18f else 12f)
    /**
     * Gap between the number and the caption; setContent reserves it on both sides of the number.
     */
    private val PADDING_SPACE = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 24f else 15f)
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Outline paint drawn before each fill pass with mTextPaint; drawContent changes its size and
     * colour for each text.
     */
    private val strokePaint: TextPaint by lazy {
        TextPaint(Paint.ANTI_ALIAS_FLAG)
    }
    private val mBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextSize = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 26f else 20f)
    private val mNumberTextSize = ScreenUtils.dip2px(if (ScreenUtils.isPad()) 30f else 24f)
    private var mNumberShadowColor = Color.parseColor("#733107")
    private var mAddBgColor = Color.parseColor("#D35500")
    private var mNumberBgColor = intArrayOf(
        Color.parseColor("#FFEA59"),
        Color.parseColor("#FAD043"),
        Color.parseColor("#F1B010")
    )
    private var mNumberColor = intArrayOf(Color.parseColor("#FBFF00"), Color.parseColor("#F6B610"))
    private var mAddShadowColor = intArrayOf(Color.parseColor("#FF6700"), Color.parseColor("#FF5500"))
    private val mBlurMask = BlurMaskFilter(ScreenUtils.dip2px(10f), BlurMaskFilter.Blur.NORMAL)
    private val mBgAlpha = 70
    private var mBitmapCombo: Bitmap? = null
    private val mTextBound = Rect()
    private var mNumber: Int = 0
    private var mText: String = ""

    init {
        mTextPaint.typeface = Typeface.DEFAULT_BOLD
        mTextPaint.strokeCap = Paint.Cap.ROUND
        mTextPaint.color = Color.BLACK
        mTextPaint.textSize = mTextSize

        mBgPaint.strokeCap = Paint.Cap.ROUND
        mBgPaint.strokeJoin = Paint.Join.ROUND
        mBgPaint.style = Paint.Style.FILL_AND_STROKE
        mBgPaint.maskFilter = mBlurMask

        strokePaint.typeface = mTextPaint.typeface
        strokePaint.flags = mTextPaint.flags
        strokePaint.alpha = mTextPaint.alpha
        // 设置手动加粗的文字大小
        strokePaint.textSize = mTextPaint.textSize
        // 先绘制外框,再填充内部
        strokePaint.style = Paint.Style.STROKE
        // 设置外框的颜色
        strokePaint.color = Color.WHITE
        // 设置外框的宽度
        strokePaint.strokeWidth = ScreenUtils.dip2px(1f)

        // The loaded bitmap is stored from the callback; drawing and resizing both wait until it
        // is non-null.
        Pixel.with(context).url(R.drawable.img_combo)
            .loadResult { _, map -> mBitmapCombo = map }
            .load()
    }

    private fun drawContent(canvas: Canvas) {
        // Both paints switch to the number size before measuring, since the previous pass left
        // them at the caption size.
        mTextPaint.textSize = mNumberTextSize
        strokePaint.textSize = mNumberTextSize
        val textNumber = "$mNumber"
        mTextPaint.getTextBounds(textNumber, 0, textNumber.length, mTextBound)
        // X轴
        var startX = (width / 2f) - (mTextBound.width() / 2f)
        // Y轴
        var startY = (height / 2f) - (mTextBound.height() / 2f)

        val endX = startX + mTextBound.width()
        val endY = startY + mTextBound.height()
        // The gradient is vertical: x stays at the box centre while y runs from top to bottom, so
        // the colours of mNumberBgColor band from top to bottom.
        mBgPaint.shader =
            LinearGradient(
                startX + mTextBound.width().toFloat() / 2,
                startY,
                startX + mTextBound.width().toFloat() / 2,
                startY + mTextBound.height(),
                mNumberBgColor,
                null,
                Shader.TileMode.CLAMP
            )
        mBgPaint.alpha = mBgAlpha
        canvas.drawRect(
            startX,
            startY,
            startX + mTextBound.width(),
            startY + mTextBound.height(),
            mBgPaint
        )
        mBgPaint.shader = null
        strokePaint.color = mNumberShadowColor
        // The outline pass comes first in the shadow colour, and the gradient fill is then drawn
        // at the same baseline, so only the outer part of the stroke stays visible.
        canvas.drawText(
            textNumber,
            startX,
            startY + mTextBound.height(),
            strokePaint
        )
        mTextPaint.shader =
            LinearGradient(startX, startY, endX, endY, mNumberColor, null, Shader.TileMode.CLAMP)
        canvas.drawText(
            textNumber,
            startX,
            startY + mTextBound.height(),
            mTextPaint
        )
        // The shader is cleared so later measuring and fills do not inherit this gradient. The
        // icon then sits with its right edge on the number's left edge, centred vertically.
        mTextPaint.shader = null
        // 组合ICON
        canvas.drawBitmap(mBitmapCombo!!, startX - mBitmapCombo!!.width, height / 2f - mBitmapCombo!!.height / 2f, null)
        // 绘制副文本
        val addStrArray = mText

        // Both paints go back to the caption size, and startX begins PADDING_SPACE after the
        // number's right edge.
        mTextPaint.textSize = mTextSize
        strokePaint.textSize = mTextSize
        mTextPaint.getTextBounds(addStrArray, 0, addStrArray.length, mTextBound)
        // X轴
        startX = endX + PADDING_SPACE
        // Y轴
        startY = (height / 2f) - (mTextBound.height() / 2f)

        mBgPaint.color = mAddBgColor
        // setColor also replaces the alpha, so the alpha is reapplied after it.
        mBgPaint.alpha = mBgAlpha
        canvas.drawRect(
            startX,
            startY,
            startX + mTextBound.width(),
            startY + mTextBound.height(),
            mBgPaint
        )
        strokePaint.color = Color.WHITE
        canvas.drawText(
            addStrArray,
            startX,
            startY + mTextBound.height(),
            strokePaint
        )
        mTextPaint.shader =
            LinearGradient(
                startX,
                startY,
                startX + mTextBound.width(),
                startY + mTextBound.height(),
                mAddShadowColor,
                null,
                Shader.TileMode.CLAMP
            )
        canvas.drawText(
            addStrArray,
            startX,
            startY + mTextBound.height(),
            mTextPaint
        )
        mTextPaint.shader = null
    }

    override fun onSurfaceDraw(canvas: Canvas) {
        // Drawing is skipped until the view has a size and the icon is loaded, because drawContent
        // dereferences the bitmap.
        if (width <= 0 || height <= 0 || mBitmapCombo == null) {
            return
        }
        drawContent(canvas)
    }

    fun setContent(number: Int, text: String) {
        mNumber = number
        mText = text
        if (mBitmapCombo != null) {
            mTextPaint.textSize = mNumberTextSize
            mTextPaint.getTextBounds(
                mNumber.toString(),
                0,
                mNumber.toString().length,
                mTextBound
            )
            val numberWidth = mTextBound.width()
            val numberHeight = mTextBound.height()

            mTextPaint.textSize = mTextSize
            mTextPaint.getTextBounds(
                mText,
                0,
                text.length,
                mTextBound
            )
            val addWidth = mTextBound.width()
            val addHeight = mTextBound.height()

            // The wider of the caption and the icon is reserved on both sides of the centred
            // number, so neither side is clipped. Example: number 40, caption 60, icon 50,
            // PADDING_SPACE 45 and PADDING 36 give 40 + 120 + 90 + 72 = 322.
            val contentWidth =
                numberWidth + Math.max(addWidth, mBitmapCombo!!.width) * 2 + PADDING_SPACE * 2f + PADDING * 2f
            val contentHeight = Math.max(numberHeight, Math.max(addHeight, mBitmapCombo!!.height))
            val newWidth = contentWidth
            val newHeight = contentHeight + PADDING * 2f
            // Layout params are reassigned only when the truncated size differs, so an unchanged
            // size does not start another layout pass.
            if (newWidth.toInt() != width || newHeight.toInt() != height) {
                layoutParams = layoutParams.apply {
                    width = newWidth.toInt()
                    height = newHeight.toInt()
                }
            }
            invalidateSurface()
        }
    }
}
