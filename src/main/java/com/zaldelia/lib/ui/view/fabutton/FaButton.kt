/*
 * Draws a raised rounded button: a shadow shape fixed at the bottom and a face shape that slides
 * down by up to mPressPadding while pressed, with a centered icon and/or text. Touch down and up
 * drive three ValueAnimators (press offset, ripple size, ripple fade), and onDraw reads their
 * progress fields back through drawAll. While the window has focus and the button is not pressed,
 * a flash band fed by FaAnimationManager through onFlashAnimation sweeps across the face. Ripple
 * and flash are clipped to the face by compositing offscreen bitmaps with SRC_IN. measureLayout
 * computes the size from layout attributes, text bounds and drawable size, and the companion keeps
 * one FaButtonTouchManager per Context for touch forwarding.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator

import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.zaldelia.lib.ui.R
import com.zaldelia.lib.ui.imp.AnimatorImp
import com.zaldelia.lib.ui.util.CanvasUtil

import kotlin.math.max
import kotlin.math.min

/**
 * Desctiption: 手指滑过去时，会有涟漪动画
 *
 */
class FaButton : View, OnFaAnimationListener {

    /**
     * SRC_IN mode shared by getFlashBitmap and getRippleBitmap: the second bitmap's pixels survive
     * only where the first (the face shape) is opaque, so ripple and flash stay inside the rounded
     * face.
     */
    private val mXfermode: PorterDuffXfermode =
        PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * Fill paint reused for both shadow and face, with its color reset before each draw; it is
     * also copied as the base for the offscreen paints.
     */
    private val mPaint: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Only its alpha varies: it is set from mAnimationPressAlphaProgress to fade the composited
     * ripple, then put back to 255.
     */
    private val mPaintRipple: Paint =
        Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * initPaint gives it CENTER alignment, so the x passed to drawText is the middle of the text,
     * not its left edge; measureLayout also uses it for text bounds.
     */
    private val mTextPaint: TextPaint =
        TextPaint(Paint.ANTI_ALIAS_FLAG)

    /**
     * Drives mAnimationPressProgress; kept so a new press or release can cancel the running one
     * and start from the current value.
     */
    private var mValueAnimator: ValueAnimator? = null

    // 按下之后的涟漪动画
    private var mRippleValueAnimator: ValueAnimator? = null

    /**
     * When true (the attribute default), getRadius ignores mRadius and derives a pill-shaped
     * radius from the view size.
     */
    private var mAutoRadius = true
    private var mButtonColor = Color.WHITE
    private var mButtonShadowColor = Color.GRAY

    //最高到最底的距离
    private var mPressPadding = 6f

    /**
     * Zero means no flash: changeFlashAnimationListener does not subscribe while it is 0.
     */
    private var mFlashColor = 0

    // 涟漪颜色
    private var mPressColor = 0
    /**
     * This initializer applies only when attrs is null; with attrs present, readTypeAttr falls
     * back to 100 ms.
     */
    private var mPressDuration = 150L
    private var mRadius = 0f

    /**
     * Only gates new presses in clickButton; a press already under way still releases normally.
     */
    private var mCanClick = true

    /**
     * Set on down and cleared on up; it decides whether an up runs the release, and it pauses the
     * flash in onFlashAnimation.
     */
    private var isPress = false

    // 动画进度
    private var mAnimationPressProgress = 0f

    // 按下涟漪动画缩放进度
    private var mAnimationPressRippleProgress = 0f

    // 按下涟漪动画透明度进度
    private var mAnimationPressAlphaProgress = 0f

    // 闪光动画
    private var mAnimationFlashProgress = 0f

    // 手指所在位置坐标
    private var mDownX = 0f
    /**
     * Down coordinates in view space, used as the ripple center; they are not shifted by the press
     * offset.
     */
    private var mDownY = 0f

    // 是否聚焦
    private var mIsFocus = false

    private var mText = ""
    private var mTextColor = Color.BLACK
    private var mTextSize = 10f
    private var mIsTextBold = false

    // 中间图标
    private var mDrawableId = 0

    // 图标与文字间距
    private var mDrawablePadding = 0f
    /**
     * A string code compared against the GRAVITY_* constants; drawContent handles only
     * GRAVITY_CENTER, so other values draw no icon or text.
     */
    private var mGravity = GRAVITY_CENTER
    /**
     * Scratch rect filled by getTextBounds during both measuring and drawing.
     */
    private var mTextRect: Rect = Rect()
    /**
     * Raw layout_width/height from attributes: either a pixel size or the negative
     * MATCH_PARENT/WRAP_CONTENT codes that measureLayout and onMeasure branch on.
     */
    private var mLayoutWidth = ViewGroup.LayoutParams.WRAP_CONTENT
    private var mLayoutHeight = ViewGroup.LayoutParams.WRAP_CONTENT
    /**
     * Decoded once in the constructor from mDrawableId and drawn by drawContentToCenter;
     * measureLayout uses the drawable's minimum size instead.
     */
    private var mDrawableBitmap: Bitmap? = null

    /**
     * The button subscribes to FaAnimationManager only when this is true and mFlashColor is
     * nonzero.
     */
    private var mPlayFlash = false

    /**
     * Order matters: attributes must be read before the bitmap is decoded from mDrawableId and
     * before initPaint copies mButtonColor and mIsTextBold into the paints.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readTypeAttr(attrs)
        if (mDrawableId != 0) {
            mDrawableBitmap = BitmapFactory.decodeResource(resources, mDrawableId)
        }

        // 空点击监听，使视图可点击
        setOnClickListener { }
        initPaint()
        // Registers this button with the per-Context touch manager in the companion, so
        // FaButton.onTouch called with the same Context can reach it.
        addFaButton(context, this)
    }

    /**
     * Does nothing below the isDrawFlash API level. Showing subscribes only when the flash is
     * enabled and has a color; hiding always unsubscribes and zeroes the progress so no leftover
     * band is drawn. Because mFlashColor is checked here, setFlashColor must run before attach or
     * before setPlayFlash(true) to take effect.
     */
    private fun changeFlashAnimationListener(hasShow: Boolean) {
        if (isDrawFlash) {
            if (hasShow) {
                if (mPlayFlash && mFlashColor != 0) {
                    FaAnimationManager.addListener(this@FaButton)
                }
            } else {
                mAnimationFlashProgress = 0f
                FaAnimationManager.removeListener(this@FaButton)
            }
        }
    }

    /**
     * Paint order: shadow, face, ripple overlay, content, then the flash on top.
     */
    private fun drawAll(canvas: Canvas) {
        drawShadowButton(canvas, mPaint, mButtonShadowColor)
        drawButton(canvas, mPaint, mButtonColor)

        // The ripple is drawn while its scale progress is above 0; startPressAlphaAnimation resets
        // it to 0 when the fade ends.
        val isDrawRipple = mAnimationPressRippleProgress > 0f
        if (isDrawRipple) { // 绘制按下涟漪动画
            val bitmap = getRippleBitmap()

            if (bitmap != null) {
                // Example: an alpha progress of 0.5 gives alpha 127, so the ripple shows at about
                // half strength over the face.
                mPaintRipple.alpha = (mAnimationPressAlphaProgress * 255).toInt()
                canvas.drawBitmap(bitmap, 0f, 0f, mPaintRipple)
                mPaintRipple.alpha = 255
            }

        }

        drawContent(canvas, mTextPaint)

        // The flash is skipped while any ripple is showing, and also at the exact ends 0 and 1 of
        // its cycle.
        if (!isDrawRipple && mAnimationFlashProgress > 0f && mAnimationFlashProgress < 1) { // 绘制流光动画
            var bitmap: Bitmap? = getFlashBitmap()
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0f, 0f, null)
            }
        }

    }

    /**
     * The face rect is as tall as height minus mPressPadding and shifts down by progress *
     * mPressPadding. Example: with height 60 and padding 6 it covers y 0..54 at rest and y 6..60
     * fully pressed, which is exactly the shadow rect, so the shadow disappears under it.
     */
    private fun drawButton(canvas: Canvas, paint: Paint, color: Int) {
        val radius = getRadius()

        paint.color = color
        val rectF = RectF(
            0f,
            (mAnimationPressProgress * mPressPadding),
            width.toFloat(),
            (mAnimationPressProgress * mPressPadding) + (height - mPressPadding)
        )
        canvas.drawRoundRect(rectF, radius, radius, paint)
    }

    /**
     * Text style is reapplied every frame, so setter changes to size, color or bold show on the
     * next draw.
     */
    private fun drawContent(canvas: Canvas, paint: Paint) {
        paint.textSize = mTextSize
        paint.color = mTextColor
        paint.isFakeBoldText = mIsTextBold
        when (mGravity) {
            GRAVITY_CENTER -> {
                drawContentToCenter(canvas, paint)
            }
        }
    }

    /**
     * * 图标和文字都在中间
     */
    private fun drawContentToCenter(canvas: Canvas, paint: Paint) {
        // With both icon and text, the pair is centered as one block. Example: width 200, icon 24,
        // padding 8 and text 80 give a total of 112, an icon left of 44 and a text center x of 44
        // + 24 + 8 + 40 = 116.
        if (mDrawableBitmap != null && !TextUtils.isEmpty(mText)) {
            paint.getTextBounds(mText, 0, mText.length, mTextRect)
            val allLeftPadding = mDrawableBitmap!!.width + mDrawablePadding + mTextRect.width()
            val bitmapLeft = (width - allLeftPadding) / 2
            // The top offset centers the icon in the face height (height - mPressPadding), then
            // adds the current press offset so the icon moves with the face.
            canvas.drawBitmap(
                mDrawableBitmap!!,
                bitmapLeft,
                (mAnimationPressProgress * mPressPadding) + ((height - mPressPadding) - mDrawableBitmap!!.height) / 2,
                null
            )

            val drawText = mText
            val textX =
                bitmapLeft + mDrawableBitmap!!.width + mDrawablePadding + mTextRect.width() / 2f
            // Vertical center of the face, moving with the press; CanvasUtil.getTextBaselineY
            // derives the baseline from it.
            val textCenterY = (mAnimationPressProgress * mPressPadding) + (height - mPressPadding) / 2
            val textBaselineY = CanvasUtil.getTextBaselineY(paint, textCenterY)
            canvas.drawText(drawText, textX, textBaselineY, paint)
        } else if (mDrawableBitmap != null) {
            val allLeftPadding = mDrawableBitmap!!.width
            val bitmapLeft = (width - allLeftPadding) / 2f
            canvas.drawBitmap(
                mDrawableBitmap!!,
                bitmapLeft.toFloat(),
                (mAnimationPressProgress * mPressPadding) + ((height - mPressPadding) - mDrawableBitmap!!.height) / 2,
                null
            )
        } else if (!TextUtils.isEmpty(mText)) {
            paint.getTextBounds(mText, 0, mText.length, mTextRect)
            val textWidth = mTextRect.width()
            // This works out to width / 2: the text paint is center-aligned, so the text's center
            // lands at the view's middle.
            val textLeft = (width - textWidth) / 2f + mTextRect.width() / 2f
            val textCenterY = (mAnimationPressProgress * mPressPadding) + (height - mPressPadding) / 2
            val textBaselineY = CanvasUtil.getTextBaselineY(paint, textCenterY)

            canvas.drawText(mText, textLeft.toFloat(), textBaselineY, paint)
        }
    }

    /**
     * 流光动画路径
     */
    private fun drawFlashPath(canvas: Canvas, paint: Paint, color: Int) {
        // The band is a quarter of the view wide, and its travel spans width * 1.25 so it can
        // fully leave the right edge.
        val progress = width / 4f

        val maxDstWidth = width + progress
        val path = Path()
        // The path is a parallelogram slanting left: the top edge runs from x to x + w/4 and the
        // bottom edge from x - w/4 to x, with x = progress * 1.25w. Example: width 200 and
        // progress 0.5 give x 125, top 125..175 and bottom 75..125. Its vertical span follows the
        // pressed face.
        path.moveTo(mAnimationFlashProgress * maxDstWidth, mAnimationPressProgress * mPressPadding)
        path.lineTo(
            mAnimationFlashProgress * maxDstWidth + progress,
            mAnimationPressProgress * mPressPadding
        )
        path.lineTo(
            mAnimationFlashProgress * maxDstWidth,
            (mAnimationPressProgress * mPressPadding) + (height - mPressPadding)
        )
        path.lineTo(
            mAnimationFlashProgress * maxDstWidth - progress,
            (mAnimationPressProgress * mPressPadding) + (height - mPressPadding)
        )
        path.close()
        paint.color = color
        canvas.drawPath(path, paint)

    }

    /**
     * The shadow stays fixed at the bottom, from mPressPadding to the full height; only the face
     * above it moves.
     */
    private fun drawShadowButton(canvas: Canvas, paint: Paint, color: Int) {
        paint.color = color
        val radius = getRadius()
        val rectF = RectF(0f, mPressPadding, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rectF, radius, radius, paint)
    }

    /**
     * Draws the face mask and the flash into separate full-size bitmaps, then composites them with
     * SRC_IN into a third one, which is returned; the two inputs are recycled. Returns null until
     * the view has a size.
     */
    private fun getFlashBitmap(): Bitmap? {
        var bitmap: Bitmap? = null

        if (width > 0 && height > 0) {
            val paint = Paint(mPaint)
            // 画背景
            val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas1 = Canvas(bitmap1) //配置画布
            // Red only supplies the opaque mask shape; SRC_IN keeps the flash's own color, so the
            // red never appears.
            drawButton(canvas1, paint, Color.RED)
            // 画流光
            val bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas2 = Canvas(bitmap2) //配置画布
            drawFlashPath(canvas2, paint, mFlashColor)
            // 两者交集部分
            val bitmap3 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas3 = Canvas(bitmap3) //配置画布
            val paint3 = Paint(mPaint)
            canvas3.save()
            canvas3.drawBitmap(bitmap1, 0f, 0f, paint3)
            paint3.xfermode = mXfermode
            canvas3.drawBitmap(bitmap2, 0f, 0f, paint3)
            canvas3.restore()
            paint3.xfermode = null

            bitmap = bitmap3

            bitmap1?.recycle()
            bitmap2?.recycle()
        }

        return bitmap
    }

    /**
     * When the view is wider than tall, the auto radius is half the face height. Example: 200 x 60
     * with padding 6 gives (60 - 6) / 2 = 27, which rounds the 54-pixel face into a pill.
     */
    private fun getRadius(): Float {
        if (mAutoRadius) {
            return (min(width, height) - mPressPadding) / 2f
        } else {
            return mRadius
        }
    }

    /**
     * Uses the same three-bitmap SRC_IN compositing as getFlashBitmap, with a circle growing
     * around the touch point as the source.
     */
    private fun getRippleBitmap(): Bitmap? {
        var bitmap: Bitmap? = null

        if (width > 0 && height > 0) {
            val paint = Paint(mPaint)
            // 画背景
            val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas1 = Canvas(bitmap1) //配置画布
            drawButton(canvas1, paint, Color.RED)
            // 画涟漪
            val bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas2 = Canvas(bitmap2) //配置画布
            paint.color = mPressColor
            // The radius at full progress is the largest distance from the touch point to a face
            // edge. Example: 200 x 60, padding 6 and a touch at (50, 20) give max(50, 20) and
            // max(150, 34), so 150; at progress 0.5 the circle radius is 75.
            val max = Math.max(
                max(mDownX, mDownY),
                max(width - mDownX, height - mPressPadding - mDownY)
            )
            canvas2.drawCircle(mDownX, mDownY, max * mAnimationPressRippleProgress, paint)
            // 两者交集部分
            val bitmap3 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)// 设置
            val canvas3 = Canvas(bitmap3) //配置画布
            val paint3 = Paint(mPaint)
            canvas3.save()
            canvas3.drawBitmap(bitmap1, 0f, 0f, paint3)
            paint3.xfermode = mXfermode
            canvas3.drawBitmap(bitmap2, 0f, 0f, paint3)
            canvas3.restore()
            paint3.xfermode = null

            bitmap = bitmap3

            bitmap1?.recycle()
            bitmap2?.recycle()
        }

        return bitmap
    }

    /**
     * 初始化画笔相关配置
     */
    private fun initPaint() {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = mButtonColor
        mPaint.style = Paint.Style.FILL

        mTextPaint.strokeCap = Paint.Cap.ROUND
        mTextPaint.isFakeBoldText = mIsTextBold
        mTextPaint.textAlign = Paint.Align.CENTER
    }

    /**
     * Computes a size from the raw layout values, text bounds, the drawable's minimum size and
     * view padding. With isMeasure false it also writes the result into layoutParams.
     */
    private fun measureLayout(isMeasure: Boolean): IntArray {
        var measureWidth = 0f
        var measureHeight = 0f

        mTextPaint.textSize = mTextSize
        mTextPaint.isFakeBoldText = mIsTextBold

        // Both sides have explicit pixel sizes, so they are used as is.
        if (mLayoutWidth > 0 && mLayoutHeight > 0) {
            measureWidth = mLayoutWidth.toFloat()
            measureHeight = mLayoutHeight.toFloat()
        } else if (mLayoutWidth != ViewGroup.LayoutParams.WRAP_CONTENT && mLayoutHeight != ViewGroup.LayoutParams.WRAP_CONTENT) {
            measureWidth = mLayoutWidth.toFloat()
            measureHeight = mLayoutHeight.toFloat()
        } else if (mLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT && mLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            measureWidth = 0f
            measureHeight = 0f

            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)

                var drawableWidth = 0f
                var drawableHeight = 0f
                if (drawable != null) {
                    drawableWidth = drawable.minimumWidth + mDrawablePadding
                    drawableHeight = drawable.minimumHeight.toFloat()
                }
                measureWidth += (drawableWidth + mTextRect.width() +
                        paddingLeft + paddingRight)
                measureHeight += (max(mTextRect.height().toFloat(), drawableHeight) +
                        paddingTop + paddingBottom)
            } else if (mDrawableId != 0) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    measureWidth += (drawable.minimumWidth + paddingLeft + paddingRight)
                    measureHeight += (drawable.minimumHeight + paddingTop + paddingBottom)
                }
            } else if (!TextUtils.isEmpty(mText)) {
                measureWidth += mTextRect.width() + paddingLeft + paddingRight
                measureHeight += mTextRect.height() + paddingTop + paddingBottom
            }

        } else if (mLayoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT) { // 高度有具体值
            // Only the width wraps: the given height is kept, and the width is summed as in the
            // case where both sides wrap.
            measureHeight = mLayoutHeight.toFloat()
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            measureWidth = 0f

            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                measureWidth += mTextRect.width() + paddingLeft + paddingRight +
                        (if (drawable != null) drawable.minimumWidth + mDrawablePadding else 0f)
            } else if (mDrawableId != 0) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    measureWidth += drawable.minimumWidth + paddingLeft + paddingRight
                }
            } else if (!TextUtils.isEmpty(mText)) {
                measureWidth += mTextRect.width() + paddingLeft + paddingRight
            }
        } else if (mLayoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) { // 宽度有具体值
            // Only the height wraps: the given width is kept, and the height is the taller of text
            // and icon plus vertical padding.
            measureWidth = mLayoutWidth.toFloat()
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            measureHeight = 0f

            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                measureHeight += max(mTextRect.height(), drawable?.minimumHeight ?: 0) +
                        paddingTop + paddingBottom
            } else if (mDrawableId != 0) {
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    measureHeight += drawable.minimumHeight + paddingTop + paddingBottom
                }
            } else if (!TextUtils.isEmpty(mText)) {
                measureHeight += mTextRect.height() + paddingTop + paddingBottom
            }
        }

        // Writing layoutParams triggers a new layout, so it happens only when the size actually
        // changed; if no params object exists, one is created from the raw attribute values.
        // Afterwards a wrapping side holds a pixel value in layoutParams, while
        // mLayoutWidth/Height still hold WRAP_CONTENT, so later calls still recompute the size
        // from content.
        if (!isMeasure) {
            var layoutParames = layoutParams
            if (layoutParames == null) {
                layoutParames = ViewGroup.LayoutParams(mLayoutWidth, mLayoutHeight)
            }
            if (layoutParames.width != measureWidth.toInt() ||
                layoutParames.height != measureHeight.toInt()
            ) {
                layoutParames.width = measureWidth.toInt()
                layoutParames.height = measureHeight.toInt()
                layoutParams = layoutParames
            }
        }

        return intArrayOf(measureWidth.toInt(), measureHeight.toInt())
    }

    private fun reDraw() {
        // Posts the invalidate for the next animation frame instead of invalidating immediately.
        ViewCompat.postInvalidateOnAnimation(this@FaButton) //刷新视图
    }

    /**
     * Reads all FaButton attributes; when attrs is null every field keeps its initializer.
     * Attributes missing from XML fall back to the field's current value, except mPressDuration
     * (100), mRadius (0) and mAutoRadius (true).
     */
    private fun readTypeAttr(attrs: AttributeSet?) {
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FaButton)

            mLayoutWidth = typedArray.getLayoutDimension(
                R.styleable.FaButton_android_layout_width,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            mLayoutHeight = typedArray.getLayoutDimension(
                R.styleable.FaButton_android_layout_height,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            mPressDuration = typedArray.getInteger(
                R.styleable.FaButton_press_duration,
                100
            ).toLong()
            mPressPadding = typedArray.getDimension(
                R.styleable.FaButton_press_space,
                mPressPadding
            )
            mPressColor = typedArray.getColor(
                R.styleable.FaButton_press_color,
                mPressColor
            )
            mButtonColor = typedArray.getColor(
                R.styleable.FaButton_button_color,
                mButtonColor
            )
            mButtonShadowColor = typedArray.getColor(
                R.styleable.FaButton_button_shadow_color,
                mButtonShadowColor
            )

            // Used only when auto_radius is false, since mAutoRadius defaults to true.
            mRadius = typedArray.getDimension(
                R.styleable.FaButton_radius,
                0f
            )
            mAutoRadius = typedArray.getBoolean(
                R.styleable.FaButton_auto_radius,
                true
            )
            mFlashColor = typedArray.getColor(
                R.styleable.FaButton_flash_color,
                mFlashColor
            )
            mPlayFlash = typedArray.getBoolean(
                R.styleable.FaButton_play_flash,
                mPlayFlash
            )

            mCanClick = typedArray.getBoolean(
                R.styleable.FaButton_can_click,
                mCanClick
            )
            mText = typedArray.getString(
                R.styleable.FaButton_text
            ) ?: ""
            mTextColor = typedArray.getColor(
                R.styleable.FaButton_text_color,
                mTextColor
            )
            mTextSize = typedArray.getDimension(
                R.styleable.FaButton_text_size,
                mTextSize
            )
            mIsTextBold = typedArray.getBoolean(
                R.styleable.FaButton_text_bold,
                mIsTextBold
            )

            // 中间图标
            mDrawablePadding = typedArray.getDimension(
                R.styleable.FaButton_drawable_Padding,
                mDrawablePadding
            )
            mDrawableId = typedArray.getResourceId(
                R.styleable.FaButton_drawable,
                mDrawableId
            )

            // Defaults to "0", which is GRAVITY_CENTER.
            mGravity = typedArray.getString(
                R.styleable.FaButton_gravity
            ) ?: "0"

            typedArray.recycle()
        }
    }

    /**
     * Animates the face offset from wherever it is toward fully down (1) or back up (0), so a
     * release in the middle of a press reverses smoothly. Returns early when there is no press
     * depth or the offset is already at the target.
     */
    private fun startAnimation(isDown: Boolean) {
        if (mPressPadding == 0f || isDown && mAnimationPressProgress == 1f ||
            !isDown && mAnimationPressProgress == 0f
        ) {
            return
        }
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator =
            ValueAnimator.ofFloat(mAnimationPressProgress, if (isDown) 1f else 0f)
        mValueAnimator?.duration = mPressDuration
        mValueAnimator?.interpolator = DecelerateInterpolator()
        mValueAnimator?.addUpdateListener {
            val value = it.animatedValue as Float
            mAnimationPressProgress = value
            // The listener receives the current offset in pixels; for example, progress 0.5 with
            // padding 6 gives 3.
            mListener?.onRadiusPaddingChange(mAnimationPressProgress * mPressPadding)

            reDraw()
        }
        mValueAnimator?.start()
    }

    /**
     * 按下透明动画
     */
    private fun startPressAlphaAnimation() {
        // Skipped when there is no ripple color or the ripple has already faded.
        if (mPressColor == 0 || mAnimationPressAlphaProgress == 0f) {
            return
        }

        val valueAnimator =
            ValueAnimator.ofFloat(1f, 0f)
        valueAnimator.duration = 80L
        valueAnimator.interpolator = DecelerateInterpolator()
        valueAnimator.addUpdateListener {
            mAnimationPressAlphaProgress = it.animatedValue as Float
            reDraw()
        }
        // Clearing the ripple progress at the end stops drawAll from compositing the ripple and
        // lets the flash show again.
        valueAnimator.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mAnimationPressRippleProgress = 0f
            }
        })
        valueAnimator.start()
    }

    /**
     * 按下涟漪放大动画
     */
    private fun startRippleAnimation(start: Float, duration: Long, end: (() -> Unit)?) {
        // With no ripple color there is no ripple at all, and the alpha animation then also
        // returns early.
        if (mPressColor == 0) {
            return
        }

        // Each new ripple restores full opacity, undoing any previous fade.
        mAnimationPressAlphaProgress = 1f
        // Listeners are removed before cancel because cancel also calls onAnimationEnd, which
        // would otherwise run the old end callback and start a fade on the new ripple.
        mRippleValueAnimator?.removeAllListeners()
        mRippleValueAnimator?.removeAllUpdateListeners()
        mRippleValueAnimator?.cancel()
        mRippleValueAnimator =
            ValueAnimator.ofFloat(start, 1f)
        mRippleValueAnimator?.duration = duration
        mRippleValueAnimator?.interpolator = DecelerateInterpolator()
        mRippleValueAnimator?.addUpdateListener {
            mAnimationPressRippleProgress = it.animatedValue as Float
            reDraw()
        }
        mRippleValueAnimator?.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                end?.invoke()
            }
        })
        mRippleValueAnimator?.start()
    }

    /**
     * 点击了一下
     */
    fun clickButton(isDown: Boolean, event: MotionEvent) {
        // Down records the touch point and starts the press along with a slow 500 ms ripple; up
        // acts only if a press is under way.
        if (isDown) {
            if (mCanClick) {
                isPress = true
                mDownX = event.x
                mDownY = event.y
                startAnimation(true)
                startRippleAnimation(0f, 500L, null)
            }
        } else {
            if (isPress) {
                isPress = false
                startAnimation(false)

                // On release, the ripple is finished quickly from its current size over 80 ms and
                // only then faded; if it has already reached full size, it fades at once.
                if (mAnimationPressRippleProgress < 1) {
                    startRippleAnimation(mAnimationPressRippleProgress, 80L) {
                        startPressAlphaAnimation()
                    }
                } else {
                    startPressAlphaAnimation()
                }
            }
        }
    }

    /**
     * 是否按下
     */
    fun isPress(): Boolean {
        return isPress
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Flash subscription follows attachment, so the button is a flash listener only while
        // attached.
        changeFlashAnimationListener(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        changeFlashAnimationListener(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        drawAll(canvas)
    }

    /**
     * Flash progress comes from FaAnimationManager. It advances only while the button is unpressed
     * and its window has focus; otherwise it is reset to 0 without a redraw.
     */
    override fun onFlashAnimation(progress: Float) {
        super.onFlashAnimation(progress)
        if (!isPress && mIsFocus) {
            mAnimationFlashProgress = progress
            reDraw()
        } else {
            mAnimationFlashProgress = 0f
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // super is called to satisfy onMeasure's contract. Its result is kept for match_parent
        // sides and otherwise replaced by measureLayout.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // With isMeasure true, the size is computed without touching layoutParams, so measuring
        // does not trigger another layout.
        val measures = measureLayout(true)
        setMeasuredDimension(
            if (mLayoutWidth == ViewGroup.LayoutParams.MATCH_PARENT) measuredWidth else measures[0],
            if (mLayoutHeight == ViewGroup.LayoutParams.MATCH_PARENT) measuredHeight else measures[1]
        ) //重新设定尺寸
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Masking drops the pointer index bits. Only down and up reach clickButton.
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                clickButton(true, event)
            }
            MotionEvent.ACTION_UP -> {
                clickButton(false, event)
            }
        }

        // The empty click listener makes the view clickable, so super returns true on down and the
        // rest of the gesture, including up, keeps arriving.
        return super.onTouchEvent(event)
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // onFlashAnimation reads this flag: the flash runs only in a focused window.
        mIsFocus = hasWindowFocus
    }

    /**
     * Colors affect only drawing, so no remeasure is needed.
     */
    fun setButtonColor(defaultColor: Int, shadowColor: Int) {
        mButtonColor = defaultColor
        mButtonShadowColor = shadowColor
        reDraw()
    }

    fun setCanClick(canClick: Boolean) {
        mCanClick = canClick
    }

    /**
     * Remeasures through measureLayout(false), which updates layoutParams when the size changes.
     */
    fun setDrawableId(resourceId: Int) {
        mDrawableId = resourceId

        measureLayout(false)
        reDraw()
    }

    fun setFlashColor(flashColor: Int) {
        mFlashColor = flashColor
    }

    /**
     * 最高到最低的高度差
     */
    fun setMaxPadding(maxPadding: Float) {
        // This also changes the auto radius and the face height on the next draw; there is no
        // remeasure.
        mPressPadding = maxPadding
        reDraw()
    }

    /**
     * Notified on each press-animation frame with the face offset in pixels.
     */
    private var mListener: OnRadiusButtonListener? = null

    fun setOnRadiusButtonListener(listener: OnRadiusButtonListener?) {
        mListener = listener
    }

    fun setPlayFlash(playFlash: Boolean) {
        mPlayFlash = playFlash
        // Enabling subscribes even when the view is not attached; disabling unsubscribes and
        // clears the flash.
        changeFlashAnimationListener(mPlayFlash)
    }

    /**
     * 设置是否按下
     */
    fun setPress(press: Boolean) {
        // Sets the flag only. No animation runs, but the flag changes whether the next up releases
        // and whether the flash plays.
        isPress = press
    }

    fun setText(text: String) {
        mText = text

        // Text changes can change the wrap size, so the layout is remeasured before redrawing.
        measureLayout(false)
        reDraw()
    }

    fun setTextColor(color: Int) {
        mTextColor = color
        reDraw()
    }

    fun setTextSize(size: Float) {
        mTextSize = size
        measureLayout(false)
        reDraw()
    }

    companion object {
        private const val GRAVITY_CENTER = "0"
        private const val GRAVITY_LEFT = "1"
        private const val GRAVITY_TOP = "2"
        private const val GRAVITY_RIGHT = "3"
        private const val GRAVITY_BOTTOM = "4"

        /**
         * One touch manager per Context, keyed by the Context's hashCode and shared by all
         * FaButtons created with that Context; each entry stays until destroy is called for that
         * Context.
         */
        private val mFaButtonMap = HashMap<Int, FaButtonTouchManager>()

        private fun addFaButton(context: Context, faButton: FaButton) {
            var faButtonTouchManager = mFaButtonMap[context.hashCode()]
            if (faButtonTouchManager == null) {
                faButtonTouchManager = FaButtonTouchManager()
                mFaButtonMap[context.hashCode()] = faButtonTouchManager
            }
            faButtonTouchManager.addView(faButton)
        }

        /**
         * 销毁该context下FaButton相关资源
         */
        fun destroy(context: Context) {
            // Drops the manager for that Context and clears it.
            val map = mFaButtonMap.remove(context.hashCode())
            map?.clear()
        }

        /**
         * 将触摸事件丢到FaButton里面消费
         */
        fun onTouch(context: Context, event: MotionEvent?): Boolean {
            var faButtonTouchManager = mFaButtonMap[context.hashCode()]
            faButtonTouchManager?.onTouch(event)
            // Always returns false, so the caller's normal touch dispatch continues after the
            // manager sees the event.
            return false
        }

        /**
         * 设置执行动画延迟时间
         */
        fun setDelay(delayTime: Long) {
            // Passes straight through to FaAnimationManager, so the setting is not tied to any one
            // button.
            FaAnimationManager.setDelay(delayTime)
        }

        /**
         * 动画的间隔时间
         */
        fun setDuration(duration: Long) {
            FaAnimationManager.setDuration(duration)

        }

        /**
         * Evaluated once; on LOLLIPOP and below, changeFlashAnimationListener does nothing, so the
         * flash never runs.
         */
        private val isDrawFlash = Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP
    }

}
