/*
 * Renders a raised rounded button: a fixed shadow shape in the bottom mPressPadding pixels, a face
 * that slides down onto it while pressed, an optional ripple of the press color clipped to the
 * face, centered text and/or drawable, and an optional slanted flash sweep. Touch events start the
 * press, ripple and fade animators, whose 0..1 progress fields drawAll reads on every frame. Size
 * comes from the XML layout width and height, with wrap-content sides computed from text bounds,
 * drawable minimum size and padding. FaAnimationManager pushes the flash progress, and a companion
 * map holds one FaButtonTouchManager per Context hashCode.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.fabutton

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams
import android.view.animation.DecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat

import com.facebook.device.yearclass.YearClass
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.utils.CanvasUtil
import com.zaldelia.utils.bitmap.Pixel
import com.zaldelia.utils.imp.AnimatorImp

import kotlin.math.max
import kotlin.math.min

/**
 * 变按钮
 */
class FaButton : View, OnFaAnimationListener {
    /**
     * SRC_IN keeps the second bitmap only where the first is opaque; the flash and ripple bitmaps
     * use it to clip to the rounded face.
     */
    private val mXfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    /**
     * Progress values in 0..1: flash is the sweep position, press is how far the face has sunk
     * (times mPressPadding in pixels), press alpha is the ripple opacity during its fade, and
     * ripple is the circle's growth.
     */
    private var mAnimationFlashProgress = 0f
    private var mAnimationPressProgress = 0f
    private var mAnimationPressAlphaProgress = 0f
    private var mAnimationPressRippleProgress = 0f
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPaintRipple = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)

    private var mListener: OnRadiusButtonListener? = null

    /**
     * Used only when mAutoRadius is false.
     */
    private var mRadius = 0f
    private var mButtonColor = Color.WHITE //背景主色
    private var mButtonShadowColor = Color.GRAY //背景辅色
    /**
     * Height of the shadow strip under the face and the distance the face travels when pressed; 0
     * disables the press animation.
     */
    private var mPressPadding = 6f
    /**
     * TRANSPARENT turns off both the ripple and its fade.
     */
    private var mPressColor = Color.TRANSPARENT //点击变色
    private var mAutoRadius = true //自动填充radius，自动radius=（视图较短边-最大padding）/2。
    private var mFlashColor = Color.TRANSPARENT
    private var mPlayFlash = false //播放闪光动画
    private var mIsTextBold = false //字体加粗

    /**
     * Set by an accepted ACTION_DOWN; an ACTION_UP is handled only while it is true, and the flash
     * is held at 0 meanwhile.
     */
    private var isPress = false //开始按下
    private var mCanClick = true //能否按下
    private var mText: String = ""
    private var mTextColor = Color.BLACK
    private var mTextSize = 10f
    private var mDrawablePadding = 0f //Drawable离Text之间的距离
    @DrawableRes
    private var mDrawableId = 0 //Drawable id
    private var mGravity: String = GRAVITY_CENTER //字体重心

    /**
     * onFlashAnimation advances the flash only while this is true.
     */
    private var mIsFocus = false
    /**
     * Center of the ripple circle.
     */
    private var mDownX = 0f//记录刚点击的坐标
    private var mDownY = 0f
    private var mPressDuration = 150L //点击时间
    /**
     * Shared by measureLayout and the draw methods, so it holds the bounds from whichever call ran
     * last.
     */
    private var mTextRect = Rect() //缓存的边框
    /**
     * Raw XML layout values: a pixel size, MATCH_PARENT (-1) or WRAP_CONTENT (-2); measureLayout
     * branches on these, not on measure specs.
     */
    private var mLayoutWidth = LayoutParams.WRAP_CONTENT //宽度
    private var mLayoutHeight = LayoutParams.WRAP_CONTENT //高度

    /**
     * Attributes are read before initPaint so the paint gets the bold flag and button color. The
     * empty click listener makes the view clickable, so super.onTouchEvent returns true on
     * ACTION_DOWN and the matching ACTION_UP still arrives here.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readTypeAttr(attrs)
        setOnClickListener {  }
        initPaint()
        addFaButton(context, this)
    }

    /**
     * Attach and detach toggle the flash registration, so FaAnimationManager stops driving a
     * button once it leaves the window.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        changeFlashAnimationListener(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        changeFlashAnimationListener(false)
    }


    /**
     * measureLayout(true) returns the wanted size without touching layoutParams. A MATCH_PARENT
     * side keeps what super.onMeasure derived from the spec; other sides go through resolveSize,
     * so a wanted width of 100 gives 100 under AT_MOST 300 and 250 under EXACTLY 250.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val wh = measureLayout(true)
        val w = if (wh[0] == LayoutParams.MATCH_PARENT) measuredWidth else View.resolveSize(wh[0], widthMeasureSpec)
        val h = if (wh[1] == LayoutParams.MATCH_PARENT) measuredHeight else View.resolveSize(wh[1], heightMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawAll(canvas)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                clickButton(true, event)
            }

            MotionEvent.ACTION_UP -> {
                clickButton(false, event)
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Registration needs isDrawFlash, mPlayFlash and a visible flash color. Removal resets the
     * sweep to 0 first, so a half-drawn flash is not shown when the view returns. With isDrawFlash
     * false neither step runs.
     */
    private fun changeFlashAnimationListener(hasShow: Boolean) {
        if (isDrawFlash) {
            if (hasShow) {
                if (mPlayFlash && mFlashColor != Color.TRANSPARENT) {
                    FaAnimationManager.addListener(this)
                }
            } else {
                mAnimationFlashProgress = 0f
                FaAnimationManager.removeListener(this)
            }
        }
    }

    /**
     * Order matters: shadow, face over it, ripple, then content so text stays readable over the
     * ripple, then the flash on top. The flash is skipped while a ripple is visible and at exactly
     * 0 or 1.
     */
    private fun drawAll(canvas: Canvas) {
        drawShadowButton(canvas, mPaint, mButtonShadowColor)
        drawButton(canvas, mPaint, mButtonColor)
        val isRipple = mAnimationPressRippleProgress > 0
        if (isRipple) {
            val bitmap = getRippleBitmap()
            if (bitmap != null) {
                // mPaintRipple is reused every frame, so its alpha is put back to 255 after
                // drawing with the fade alpha.
                mPaintRipple.alpha = (mAnimationPressAlphaProgress * 255).toInt()
                canvas.drawBitmap(bitmap, 0F, 0F, mPaintRipple)
                mPaintRipple.alpha = 255
            }
        }
        drawContent(canvas, mTextPaint)
        if (!isRipple && mAnimationFlashProgress > 0 && mAnimationFlashProgress < 1) {
            val bitmap = getFlashBitmap()
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, 0F, 0F, null)
            }
        }
    }

    /**
     * The face is (height - mPressPadding) tall and shifts down by progress * mPressPadding. With
     * height 106 and padding 6 it covers y 0..100 when up and y 6..106 when fully pressed, exactly
     * over the shadow, hiding the strip.
     */
    private fun drawButton(canvas: Canvas, paint: Paint, color: Int) {
        val radius = getRadius()
        paint.color = color
        canvas.drawRoundRect(
            RectF(
                0f,
                mAnimationPressProgress * mPressPadding,
                width.toFloat(),
                height - mPressPadding + mAnimationPressProgress * mPressPadding
            ),
            radius, radius, paint)
    }

    /**
     * CENTER alignment means drawText receives the middle of the text, which drawContentToCenter
     * computes.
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
     * 重绘
     */
    private fun reDraw() {
        // Posts an invalidate for the next animation frame rather than redrawing immediately.
        ViewCompat.postInvalidateOnAnimation(this)
    }


    /**
     * 设置FaButton属性
     */
    private fun readTypeAttr(attrs: AttributeSet?) {
        // With a null AttributeSet nothing is read and fields keep their initializers, so
        // press_duration stays 150 ms; with attributes present but press_duration absent it
        // becomes 100 ms.
        attrs?.run {
            val typeArray = context.obtainStyledAttributes(attrs, R.styleable.FaButton)
            // getLayoutDimension yields a pixel size or the MATCH_PARENT/WRAP_CONTENT constants
            // that measureLayout compares against.
            mLayoutWidth = typeArray.getLayoutDimension(R.styleable.FaButton_android_layout_width, LayoutParams.WRAP_CONTENT)
            mLayoutHeight = typeArray.getLayoutDimension(R.styleable.FaButton_android_layout_height, LayoutParams.WRAP_CONTENT)
            mPressDuration = typeArray.getInteger(R.styleable.FaButton_press_duration, 100).toLong()
            mPressPadding = typeArray.getDimension(R.styleable.FaButton_press_space, 6f)
            mPressColor = typeArray.getColor(R.styleable.FaButton_press_color, Color.TRANSPARENT)
            mButtonColor = typeArray.getColor(R.styleable.FaButton_button_color, Color.WHITE)
            mButtonShadowColor = typeArray.getColor(R.styleable.FaButton_button_shadow_color, Color.GRAY)
            mRadius = typeArray.getDimension(R.styleable.FaButton_radius, 0F)
            mAutoRadius = typeArray.getBoolean(R.styleable.FaButton_auto_radius, true)
            mFlashColor = typeArray.getColor(R.styleable.FaButton_flash_color, Color.TRANSPARENT)
            mPlayFlash = typeArray.getBoolean(R.styleable.FaButton_play_flash, false)
            mCanClick = typeArray.getBoolean(R.styleable.FaButton_can_click, true)
            mText = typeArray.getString(R.styleable.FaButton_text) ?: ""
            mTextColor = typeArray.getColor(R.styleable.FaButton_text_color, Color.BLACK)
            mTextSize = typeArray.getDimension(R.styleable.FaButton_text_size, 10f)
            mIsTextBold = typeArray.getBoolean(R.styleable.FaButton_text_bold, false)
            mDrawablePadding = typeArray.getDimension(R.styleable.FaButton_drawable_Padding, 0f)
            mDrawableId = typeArray.getResourceId(R.styleable.FaButton_drawable, 0)
            mGravity = typeArray.getString(R.styleable.FaButton_gravity) ?: GRAVITY_CENTER
            typeArray.recycle()
        }
    }

    /**
     * 点击动画
     */
    private var mValueAnimator: ValueAnimator? = null
    /**
     * Both animators are kept so a new press or release cancels the running one and restarts from
     * the current progress instead of jumping.
     */
    private var mRippleValueAnimator: ValueAnimator? = null

    /**
     * Animates the face toward 1 (down) or 0 (up) from its current progress, so releasing
     * mid-press reverses smoothly. Each frame reports the offset in pixels to
     * OnRadiusButtonListener, e.g. progress 0.5 with padding 6 gives 3.
     */
    private fun startAnimation(isDown: Boolean) {
        if (mPressPadding == 0F) return
        if ((isDown && mAnimationPressProgress == 1F) || (!isDown && mAnimationPressProgress == 0F)) return

        mValueAnimator?.cancel()
        mValueAnimator?.removeAllUpdateListeners()
        mValueAnimator = ValueAnimator.ofFloat(mAnimationPressProgress, if (isDown) 1F else 0F)
        mValueAnimator?.duration = mPressDuration
        mValueAnimator?.interpolator = DecelerateInterpolator()
        mValueAnimator?.addUpdateListener {
            mAnimationPressProgress = it.animatedValue as Float
            mListener?.onRadiusPaddingChange(mAnimationPressProgress * mPressPadding)
            reDraw()
        }
        mValueAnimator?.start()
    }

    /**
     * Fades the ripple out over 80 ms; it does nothing without a ripple color or when alpha is
     * already 0. On end, ripple progress returns to 0, which turns off the ripple layer in drawAll
     * and lets the flash draw again.
     */
    private fun startPressAlphaAnimation() {
        if (mPressColor == Color.TRANSPARENT || mAnimationPressAlphaProgress == 0F) return


        with(ValueAnimator.ofFloat(1F, 0F)) {
            duration = 80L
            interpolator = DecelerateInterpolator()
            addUpdateListener {
                mAnimationPressAlphaProgress = it.animatedValue as Float
                reDraw()
            }
            addListener(object : AnimatorImp() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    mAnimationPressRippleProgress = 0F
                }
            })
            start()
        }
    }

    /**
     * 添加点击时拖尾动画
     */
    private fun startRippleAnimation(start: Float, duration: Long, end: (() -> Unit)?) {
        // Grows the ripple from start to 1 at full opacity. Listeners are removed before cancel
        // because canceling a ValueAnimator also fires onAnimationEnd, which would otherwise run
        // the old end callback and start a fade under the new ripple.
        if (mPressColor == Color.TRANSPARENT) return

        mAnimationPressAlphaProgress = 1F

        mRippleValueAnimator?.removeAllListeners()
        mRippleValueAnimator?.removeAllUpdateListeners()
        mRippleValueAnimator?.cancel()
        mRippleValueAnimator = ValueAnimator.ofFloat(start, 1F)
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
     * 点击
     */
    fun clickButton(isDown: Boolean, event: MotionEvent) {
        // On an allowed down it stores the touch point, sinks the face and starts a 500 ms ripple.
        // On the matching up the face rises; an unfinished ripple runs from its current progress
        // to 1 in 80 ms and then fades, a finished one fades at once.
        if (isDown){
            if (!mCanClick) return

            isPress = true
            mDownX = event.x
            mDownY = event.y
            startAnimation(true)
            startRippleAnimation(0F, 500L, null)
        } else if (isPress) {
            isPress = false
            startAnimation(false)
            if (mAnimationPressRippleProgress < 1) {
                startRippleAnimation(mAnimationPressRippleProgress, 80L, this::startPressAlphaAnimation)
            } else {
                startPressAlphaAnimation()
            }
        }
    }

    /**
     * Text paint settings are reapplied on every draw because measureLayout also changes
     * mTextPaint. Only GRAVITY_CENTER draws; any other mGravity value leaves the content blank.
     */
    private fun drawContent(canvas: Canvas, paint: Paint) {
        paint.textSize = mTextSize
        paint.color = mTextColor
        paint.isFakeBoldText = mIsTextBold
        when (mGravity) {
            GRAVITY_CENTER ->
                drawContentToCenter(canvas, paint)
        }
    }

    /**
     * 居中绘制文字
     * canvas 画布
     * paint 画笔
     */
    private fun drawContentToCenter(canvas: Canvas, paint: Paint) {
        // Content is centered on the face, whose vertical middle is (height - mPressPadding) / 2
        // plus the press offset, so it sinks with the face. Drawable and text sit side by side:
        // width 200, bitmap 24, padding 8 and text 60 give total 92, start x 54 and text center x
        // 54 + 24 + 8 + 30 = 116. The bitmap is loaded through Pixel on the drawing thread.
        if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) {
            paint.getTextBounds(mText, 0, mText.length, mTextRect)
            val bitmap = Pixel.with(context).url(mDrawableId).loadInCurrentThread()!!
            val totalWidth = bitmap.width + mDrawablePadding + mTextRect.width()
            val startRight: Float = (width - totalWidth) / 2
            canvas.drawBitmap(bitmap,startRight,((height - mPressPadding - bitmap.height) / 2f + mAnimationPressProgress * mPressPadding),null)
            val textStartX = startRight + bitmap.width + mDrawablePadding + mTextRect.width() / 2F
            val textStartY: Float = (height - mPressPadding) / 2f + mAnimationPressProgress * mPressPadding
            val centerTextY = CanvasUtil.getTextBaselineY(paint, textStartY)
            canvas.drawText(mText, textStartX, centerTextY, paint)
        } else if (mDrawableId != 0) {
            val bitmap = Pixel.with(context).url(mDrawableId).loadInCurrentThread()!!
            val totalWidth = bitmap.width
            val startTotal: Float = (width - totalWidth) / 2F
            canvas.drawBitmap(bitmap,startTotal,(height - mPressPadding - bitmap.height) / 2f + mAnimationPressProgress * mPressPadding,null)
        } else if (!TextUtils.isEmpty(mText)) {
            paint.getTextBounds(mText, 0, mText.length, mTextRect)
            val totalWidth = mTextRect.width()
            val startTotal = (width - totalWidth) / 2F
            // Start plus half the text width works out to width / 2.
            val totalStartX = startTotal + mTextRect.width() / 2F
            val totalStartY = (height - mPressPadding) / 2f + mAnimationPressProgress * mPressPadding
            val textY = CanvasUtil.getTextBaselineY(paint, totalStartY)
            canvas.drawText(mText, totalStartX, textY, paint)
        }
    }

    /**
     * The band is width / 4 wide and spans the face height, its top edge leading the bottom edge
     * by that amount, and it moves by progress * (width + width / 4). With width 200 at 0.5 the
     * top edge spans 125..175 and the bottom edge 75..125; at 1 the top edge starts at 250, past
     * the right side.
     */
    private fun drawFlashPath(canvas: Canvas, paint: Paint, color: Int) {
        val length = width / 4f
        val start = width + length
        val path = Path().apply {
            moveTo(start * mAnimationFlashProgress, mAnimationPressProgress * mPressPadding)
            lineTo(start * mAnimationFlashProgress + length, mAnimationPressProgress * mPressPadding)
            lineTo(start * mAnimationFlashProgress, height - mPressPadding + mAnimationPressProgress * mPressPadding)
            lineTo(start * mAnimationFlashProgress - length, height - mPressPadding + mAnimationPressProgress * mPressPadding)
            close()
        }
        paint.color = color
        canvas.drawPath(path, paint)
    }

    /**
     * The shadow spans from mPressPadding to the bottom and never moves.
     */
    private fun drawShadowButton(canvas: Canvas, paint: Paint, color: Int) {
        paint.color = color
        val radius = getRadius()
        canvas.drawRoundRect(RectF(0f, mPressPadding, width.toFloat(), height.toFloat()), radius, radius, paint)
    }

    /**
     * Each call builds three full-size bitmaps: the face as a mask (red only supplies opaque
     * alpha, SRC_IN takes the band's color), the flash band, and the result, where the band drawn
     * through SRC_IN keeps only its part inside the face. The first two are recycled; a view with
     * no size yields null.
     */
    private fun getFlashBitmap(): Bitmap? {
        if (width > 0 && height > 0) {
            val paint = Paint(mPaint)

            val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas1 = Canvas(bitmap1)
            drawButton(canvas1, paint, Color.RED)

            val bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas2 = Canvas(bitmap2)
            drawFlashPath(canvas2, paint, mFlashColor)

            val bitmap3 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas3 = Canvas(bitmap3)

            val paint1 = Paint(mPaint)
            canvas3.save()
            canvas3.drawBitmap(bitmap1,0F,0F,paint1)
            paint1.xfermode = mXfermode
            canvas3.drawBitmap(bitmap2,0F,0F,paint1)
            canvas3.restore()
            paint1.xfermode = null
            bitmap1.recycle()
            bitmap2.recycle()

            return bitmap3
        }
        return null
    }

    /**
     * 修正radius
     */
    private fun getRadius(): Float {
        // Auto radius makes the face ends fully round: width 300, height 106 and padding 6 give
        // (106 - 6) / 2 = 50, half the face height.
        return if (mAutoRadius) {
            (min(width.toFloat(), height.toFloat()) - mPressPadding) / 2F
        } else {
            mRadius
        }
    }

    /**
     * Same mask composition as getFlashBitmap, with a press-color circle around the touch point.
     * Its full radius is the largest distance to the left, top, right or face-bottom edge: width
     * 200, height 106, padding 6 and touch (150, 30) give max(150, 30, 50, 70) = 150, scaled by
     * ripple progress.
     */
    private fun getRippleBitmap(): Bitmap? {
        if (width > 0 && height > 0) {
            val paint = Paint(mPaint)

            val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas1 = Canvas(bitmap1)
            drawButton(canvas1, paint, Color.RED)

            val bitmap2 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas2 = Canvas(bitmap2)
            paint.color = mPressColor
            val radius = maxOf(
                maxOf(mDownX, mDownY),
                maxOf(width - mDownX, height - mPressPadding - mDownY))
            canvas2.drawCircle(mDownX, mDownY, radius * mAnimationPressRippleProgress, paint)

            val bitmap3 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas3 = Canvas(bitmap3)
            val paint1 = Paint(mPaint)
            canvas3.save()
            canvas3.drawBitmap(bitmap1,0F,0F,paint1)
            paint1.xfermode = mXfermode
            canvas3.drawBitmap(bitmap2,0F,0F,paint1)
            canvas3.restore()
            paint1.xfermode = null
            bitmap1.recycle()
            bitmap2.recycle()

            return bitmap3
        }
        return null
    }

    /**
     * While pressed or unfocused the flash is forced to 0, which drawAll treats as no flash,
     * without posting a redraw.
     */
    override fun onFlashAnimation(progress: Float) {
        super.onFlashAnimation(progress)
        if (!isPress && mIsFocus) {
            mAnimationFlashProgress = progress
            reDraw()
        } else {
            mAnimationFlashProgress = 0F
        }
    }

    /**
     * 修正layout，返回测量宽高
     */
    private fun measureLayout(isMeasure: Boolean): IntArray {

        /**
         * 设置Text相关属性
         */
        mTextPaint.textSize = mTextSize
        // Set here as well because measuring can run before any draw.
        mTextPaint.isFakeBoldText = mIsTextBold

        /**
         * 测量视图大小
         */
        var w = 0F //宽
        var h = 0F //高
        // Sizes come from the XML layout values. MATCH_PARENT is kept as -1 here and is resolved
        // against the measure spec in onMeasure; fixed and MATCH_PARENT sides keep their layout value.
        if ((mLayoutWidth > 0 && mLayoutHeight > 0)) { //已确定view的值
            w = mLayoutWidth.toFloat()
            h = mLayoutHeight.toFloat()
        } else if (mLayoutWidth == LayoutParams.MATCH_PARENT && mLayoutHeight == LayoutParams.MATCH_PARENT) {
            w = mLayoutWidth.toFloat()
            h = mLayoutHeight.toFloat()
        } else if (mLayoutWidth == LayoutParams.WRAP_CONTENT && mLayoutHeight == LayoutParams.WRAP_CONTENT) {
            //计算文字相关大小
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            // With drawable 24x24, drawable padding 8, text 60x20 and padding 10 on every side, w
            // = 24 + 8 + 60 + 20 = 112 and h = max(20, 24) + 20 = 44. With neither drawable nor
            // text both sides stay 0.
            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) { //存在Drawable和Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    w += drawable.minimumWidth + mDrawablePadding
                    h += drawable.minimumHeight
                }
                w += mTextRect.width() + paddingLeft + paddingRight
                h = max(mTextRect.height().toFloat(), h) + paddingTop + paddingBottom
            } else if (mDrawableId == 0 && TextUtils.isEmpty(mText)) {
                //Drawable Text都没有
            } else if (mDrawableId == 0) { //不存在Drawable且存在Text
                w += mTextRect.width() + paddingLeft + paddingRight
                h += mTextRect.height() + paddingTop + paddingBottom
            } else { //存在Drawable，不存在Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    w += drawable.minimumWidth + paddingLeft + paddingRight
                    h += drawable.minimumHeight + paddingTop + paddingBottom
                }
            }
        } else if (mLayoutWidth == LayoutParams.WRAP_CONTENT && mLayoutHeight != LayoutParams.WRAP_CONTENT) { //设置固定高度
            // Wrap width with fixed or MATCH_PARENT height: only the width comes from content.
            h = mLayoutHeight.toFloat()
            //计算文字相关大小
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) { //存在Drawable和Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    w += drawable.minimumWidth + mDrawablePadding
                }
                w += mTextRect.width() + paddingLeft + paddingRight
            } else if (mDrawableId != 0) { //存在Drawable，不存在Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    w += drawable.minimumWidth + paddingLeft + paddingRight
                }
            } else if (!TextUtils.isEmpty(mText)) { //不存在Drawable且存在Text
                w += mTextRect.width() + paddingLeft + paddingRight
            }
        } else if (mLayoutWidth != LayoutParams.WRAP_CONTENT && mLayoutHeight == LayoutParams.WRAP_CONTENT) { //设置固定宽度
            w = mLayoutWidth.toFloat()
            //计算文字相关大小
            mTextPaint.getTextBounds(mText, 0, mText.length, mTextRect)
            if (mDrawableId != 0 && !TextUtils.isEmpty(mText)) { //存在Drawable和Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                var drawableHeight = if (drawable != null) {
                    drawable.minimumHeight.toFloat()
                } else 0F
                // The taller of text and drawable, plus vertical padding.
                h += max(mTextRect.height().toFloat(), drawableHeight) + paddingTop + paddingBottom
            } else if (mDrawableId != 0) { //存在Drawable，不存在Text
                val drawable = ContextCompat.getDrawable(context, mDrawableId)
                if (drawable != null) {
                    h += drawable.minimumHeight + paddingTop + paddingBottom
                }
            } else if (!TextUtils.isEmpty(mText)) { //不存在Drawable且存在Text
                h += mTextRect.height() + paddingTop + paddingBottom
            }
        }

        // Fixed and MATCH_PARENT sides end with their layout value, which also settles mixed
        // fixed/MATCH_PARENT pairs that match no branch above.
        if (mLayoutWidth > 0 || mLayoutWidth == LayoutParams.MATCH_PARENT) w = mLayoutWidth.toFloat()
        if (mLayoutHeight > 0 || mLayoutHeight == LayoutParams.MATCH_PARENT) h = mLayoutHeight.toFloat()

        /**
         * 通知Layout更新
         */
        if (!isMeasure) {
            // From setters, the size is written to layoutParams, created if missing, and
            // reassigned only on change, since assigning layoutParams requests a new layout.
            val params: ViewGroup.LayoutParams = layoutParams
                ?: ViewGroup.LayoutParams(mLayoutWidth, mLayoutHeight)
            if (params.width != w.toInt() || params.height != h.toInt()) {
                params.width = w.toInt()
                params.height = h.toInt()
                layoutParams = params
            }
        }

        return intArrayOf(w.toInt(), h.toInt())
    }

    /**
     * Lets onFlashAnimation pause the flash while another window has focus.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        mIsFocus = hasWindowFocus
    }

    /**
     * Colors do not affect size, so only a redraw is posted.
     */
    fun setButtonColor(defaultColor: Int, shadowColor: Int) {
        mButtonColor = defaultColor
        mButtonShadowColor = shadowColor
        reDraw()
    }

    /**
     * Only gates new presses; a press already down still completes on release.
     */
    fun setCanClick(click: Boolean) {
        mCanClick = click
    }

    /**
     * Drawable, text and text size change the wrap-content size, so these setters run
     * measureLayout(false) before redrawing.
     */
    fun setDrawableId(rid: Int) {
        mDrawableId = rid
        measureLayout(false)
        reDraw()
    }

    /**
     * Only stores the color; listening for flash ticks is decided on attach or in setPlayFlash.
     */
    fun setFlashColor(@ColorInt flashColor: Int) {
        mFlashColor = flashColor
    }

    /**
     * Changes the shadow strip, press travel and auto radius together; current press progress is
     * kept.
     */
    fun setMaxPadding(padding: Float) {
        mPressPadding = padding
        reDraw()
    }

    fun setOnRadiusButtonListener(listener: OnRadiusButtonListener?) {
        mListener = listener
    }

    /**
     * true registers for flash ticks if the other conditions hold; false resets the flash and
     * unregisters.
     */
    fun setPlayFlash(playFlash: Boolean) {
        mPlayFlash = playFlash
        changeFlashAnimationListener(playFlash)
    }

    /**
     * No animation runs; setting false makes clickButton ignore the next ACTION_UP.
     */
    fun setPress(press: Boolean) {
        isPress = press
    }

    fun setText(text: String) {
        mText = text
        measureLayout(false)
        reDraw()
    }

    fun setTextColor(@ColorInt color: Int) {
        mTextColor = color
        reDraw()
    }

    fun setTextSize(size: Float) {
        mTextSize = size
        measureLayout(false)
        reDraw()
    }

    fun isPress(): Boolean = isPress

    companion object {

        /**
         * Compared with the gravity attribute string.
         */
        private const val GRAVITY_CENTER = "0"
        private const val GRAVITY_LEFT = "1"
        private const val GRAVITY_TOP = "2"
        private const val GRAVITY_RIGHT = "3"
        private const val GRAVITY_BOTTOM = "4"

        /**
         * Evaluated once when the companion initializes, reading MainApplication.CONTEXT.
         */
        private val isDrawFlash = isDrawFlash()
        /**
         * Keyed by Context hashCode; addFaButton fills it from each constructor.
         */
        private val mFaButtonMap = HashMap<Int, FaButtonTouchManager>()

        private fun isDrawFlash(): Boolean {
            return YearClass.get(MainApplication.CONTEXT) >= YearClass.CLASS_2013
        }

        private fun addFaButton(context: Context, faButton: FaButton) {
            var mFaButtonManager = mFaButtonMap[context.hashCode()]
            if (mFaButtonManager == null) {
                mFaButtonManager = FaButtonTouchManager()
                mFaButtonMap[context.hashCode()] = mFaButtonManager
            }
            mFaButtonManager!!.addView(faButton)
        }

        /**
         * Buttons created later with this Context get a new manager.
         */
        fun destroy(context: Context) {
            mFaButtonMap.remove(context.hashCode())?.clear()
        }

        /**
         * Returns false whatever the manager does with the event.
         */
        fun onTouch(context: Context, event: MotionEvent?): Boolean {
            mFaButtonMap[context.hashCode()]?.onTouch(event)
            return false
        }

        /**
         * These change the shared FaAnimationManager, not one button.
         */
        fun setDelay(delay: Long) {
            FaAnimationManager.setDelay(delay)
        }

        fun setDuration(duration: Long) {
            FaAnimationManager.setDuration(duration)
        }
    }
}
