/*
 * Draws a short stroked curve under the selected tab of a TabLayout and moves it as a ViewPager
 * scrolls. setupWithViewPager connects three listeners. Page-change callbacks blend the curve's x
 * between neighbouring tabs. A tab-strip scroll listener re-centres the curve when the pager is
 * idle or when the tab being left was off screen. A pager touch listener restores the curve's
 * shape after a finger lifts. While the pager drags or settles, the curve's sag animates down to a
 * flat line, and on idle or touch-up it animates back; every position change rebuilds mPath
 * through resetPath, and onDraw strokes it.
 */
package com.zaldelia.lib.ui.view.paper

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

/**
 * Animation moving at the end of sliding.
 */
class PathScrollAnimationPager(context: Context, attrs: AttributeSet?) :
    View(context, attrs) {

    /**
     * Rounded-cap stroke paint; its width and colour are set in initPaint and setLineColor.
     */
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()

    private var mStorkWith = 0f
    private var mPathWidth = 0f
    private var mPathHeight = 0f
    /**
     * Current vertical offset of the curve's control point, kept between 0 (flat line) and
     * mPathHeight (full bend) by the two animators.
     */
    private var mPathHeightProgress = 0f

    private var mStartX = 0f
    /**
     * Y of both curve ends, set in onLayout so the bend sits centred in this view.
     */
    private var mStartY = 0f

    /**
     * Last pager scroll state; dragging and settling are stored at once but idle only 60 ms later,
     * and the tab-strip listener acts only while this is idle.
     */
    private var mScrollState = 0
    private var mValueAnimator: ValueAnimator? = null

    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null

    /**
     * Index of the last selected page, read in onPageSelected before it is replaced, so the check
     * there looks at the tab being left.
     */
    private var mSelect = 0
    /**
     * While true, onPageScrolled stops tracking and the tab-strip scroll listener positions the
     * curve instead; set when the tab being left lies outside this view's width, cleared on idle.
     */
    private var isMoveAnimation = false

    private var mLineColor = 0

    init {
        mStorkWith = ScreenUtils.dip2px(context, 3f)
        mPathWidth = ScreenUtils.dip2px(context, 25f)
        mPathHeight = ScreenUtils.dip2px(context, 6f)
        mPathHeightProgress = mPathHeight
        mLineColor = Color.BLACK
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeWidth = mStorkWith
    }

    private fun reDraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun removeAnimation() {
        if (null != mValueAnimator) {
            mValueAnimator!!.removeAllUpdateListeners()
            mValueAnimator!!.cancel()
        }
    }

    /**
     * The control point sits mPathHeightProgress below the ends at the midpoint, so the curve's
     * lowest point dips half that: a 6 px progress bows it 3 px below the ends, and 0 gives a
     * straight line mPathWidth long.
     */
    private fun resetPath(startX: Float) {
        mPath.reset()
        mPath.moveTo(startX, mStartY)
        mPath.quadTo(startX + mPathWidth / 2, mStartY + mPathHeightProgress, startX + mPathWidth, mStartY)
    }

    private fun setTabScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        tabLayout.viewTreeObserver.addOnScrollChangedListener {
            // Skipped while the pager drags or settles so it does not compete with onPageScrolled,
            // unless isMoveAnimation has handed positioning to this listener.
            if (mScrollState == ViewPager.SCROLL_STATE_IDLE || isMoveAnimation) {
                val curView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                curView?.let {
                    val location = intArrayOf(0, 0)
                    it.getLocationInWindow(location)

                    // Only the path is rebuilt here; mStartX keeps the value stored by the
                    // page-change callbacks.
                    resetPath(location[0] + (it.width - mPathWidth) / 2)
                    reDraw()
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setViewPagerEvent(viewPager: ViewPager) {
        // Returns false so the pager still receives every touch; 150 ms after a finger lifts, any
        // running animator is cancelled and the bend is restored.
        viewPager.setOnTouchListener { _, event ->
            super.onTouchEvent(event)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> postDelayed({
                    removeAnimation()
                    stopMoveAnimation()
                }, 150)
            }
            return@setOnTouchListener false
        }
    }

    private fun setViewPagerScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                if (isMoveAnimation) return
                val curView = tabLayout.getTabAt(position)?.customView
                curView?.also {
                    val nextView = tabLayout.getTabAt(position + 1)?.customView

                    val location = intArrayOf(0, 0)
                    it.getLocationInWindow(location)

                    // At offset 0 the curve sits centred under the tab at position; otherwise x is
                    // blended linearly between the centred spots of this tab and the next, e.g.
                    // begin 100, end 300, offset 0.25 gives 150.
                    mStartX = if (positionOffset == 0f) (location[0] + (it.width - mPathWidth) / 2)
                    else {
                        val nextLocation = intArrayOf(0, 0)
                        nextView?.getLocationInWindow(nextLocation)

                        val begin = location[0] + (it.width - mPathWidth) / 2
                        // A non-zero offset expects a tab with a custom view at position + 1;
                        // without one the !! throws.
                        val end = nextLocation[0] + (nextView!!.width - mPathWidth) / 2
                        begin * (1f - positionOffset) + end * positionOffset
                    }

                    resetPath(mStartX)
                    reDraw()
                }
            }

            override fun onPageSelected(position: Int) {
                val curView = tabLayout.getTabAt(mSelect)?.customView
                curView?.also {
                    val location = intArrayOf(0, 0)
                    it.getLocationInWindow(location)
                    // The window x of the tab being left is compared with this view's width;
                    // outside that range, tracking switches to the tab-strip scroll listener.
                    if (location[0] < 0 || location[0] > width) {
                        isMoveAnimation = true
                    }
                }
                mSelect = position
            }

            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_IDLE -> {
                        // On leaving hand-off mode, mStartX is re-read from the current tab so the
                        // restoring animation redraws the curve in the right place.
                        if (isMoveAnimation) {
                            isMoveAnimation = false
                            val curView = tabLayout.getTabAt(viewPager.currentItem)?.customView
                            curView?.also {
                                val location = intArrayOf(0, 0)
                                it.getLocationInWindow(location)
                                mStartX = (location[0] + (it.width - mPathWidth) / 2).toFloat()
                            }
                        }
                        removeAnimation()
                        stopMoveAnimation()
                        // The delay keeps the tab-strip listener ignoring scroll events for 60 ms
                        // after the pager settles.
                        postDelayed({ mScrollState = ViewPager.SCROLL_STATE_IDLE }, 60)
                    }
                    ViewPager.SCROLL_STATE_DRAGGING, ViewPager.SCROLL_STATE_SETTLING -> {
                        removeAnimation()
                        // Cancels any restore in progress and flattens the curve from its current
                        // sag.
                        startMoveAnimation()
                        mScrollState = state
                    }
                }
            }
        })
    }

    private fun startMoveAnimation() {
        // Animates a value from 0 to startScale and subtracts it, so the sag falls linearly from
        // its current value to 0 in 60 ms; an already flat curve starts no animator.
        val startScale = mPathHeightProgress
        if (startScale == 0f) return

        mValueAnimator = ValueAnimator.ofFloat(0f, startScale).also {
            it.duration = 60
            it.interpolator = LinearInterpolator()
            it.addUpdateListener { animation ->
                mPathHeightProgress = startScale - (animation.animatedValue as Float)
                resetPath(mStartX)
                reDraw()
            }
            it.start()
        }
    }

    private fun stopMoveAnimation() {
        // Raises the sag from wherever it is back to mPathHeight over 200 ms. Callers cancel the
        // previous animator first, so only one animator writes mPathHeightProgress at a time.
        if (mPathHeightProgress == mPathHeight) return

        mValueAnimator = ValueAnimator.ofFloat(mPathHeightProgress, mPathHeight).also {
            it.duration = 200
            it.interpolator = LinearInterpolator()
            it.addUpdateListener { animation ->
                mPathHeightProgress = animation.animatedValue as Float
                resetPath(mStartX)
                reDraw()
            }
            it.start()
        }
    }

    /**
     * Re-centres the curve under the pager's current tab and must follow setupWithViewPager, since
     * mViewPager is read with !!. If the tab has no width yet, it waits for the first layout that
     * gives it one and then removes its listener.
     */
    fun onChanged() {
        val curView = mTabLayout?.getTabAt(mViewPager!!.currentItem)?.customView
        curView?.also {
            val location = intArrayOf(0, 0)
            it.getLocationInWindow(location)
            if (it.width > 0) {
                mStartX = (location[0] + left + (it.width - mPathWidth) / 2)
                resetPath(mStartX)
                reDraw()
            } else {
                it.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                    override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                        if (curView.width > 0) {
                            // Here left is the tab's new left from the layout callback, shadowing
                            // this view's left, and location still holds the coordinates read
                            // before that layout.
                            mStartX = (location[0] + left + (curView.width - mPathWidth) / 2)
                            resetPath(mStartX)
                            reDraw()
                            curView.removeOnLayoutChangeListener(this)
                        }
                    }
                })
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Nothing is drawn until a listener or onChanged has built the path.
        if (!mPath.isEmpty && canvas != null) canvas.drawPath(mPath, mPaint)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Recomputed on every layout because it depends on this view's height, e.g. 20 px tall
        // with a 6 px bend puts the ends at y 7.
        mStartY = (height - mPathHeight) / 2
    }

    /**
     * The new colour applies at the next draw; no redraw is requested here.
     */
    fun setLineColor(color: Int) {
        mLineColor = color
        mPaint.color = color
    }

    /**
     * Each call adds another page-change listener and tab-strip scroll listener, while the touch
     * listener replaces any earlier one.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        mTabLayout = tabLayout
        mViewPager = viewPager
        setViewPagerEvent(viewPager)
        setTabScrollListener(tabLayout, viewPager)
        setViewPagerScrollListener(tabLayout, viewPager)
    }
}
