/*
 * Draws a filled pill under the selected tab of a TabLayout and slides it along as a ViewPager
 * scrolls. Only onPageScrolled moves the pill during paging, blending its x between neighbouring
 * tabs by the scroll offset. onChanged places it under the current tab on demand and waits for the
 * tab's first layout if the tab has no width yet. resetPath builds the pill from two end circles
 * and a joining rectangle sized from this view's height, and onDraw fills it.
 */
package com.zaldelia.lib.ui.view.paper

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import androidx.core.view.ViewCompat
import androidx.viewpager.widget.ViewPager
import com.zaldelia.utils.ScreenUtils
import com.google.android.material.tabs.TabLayout

class PathScrollPager(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()

    /**
     * Pill length; it starts at 0, so setPathWidth must be called for the pill to have any length.
     */
    private var mPathWidth = 0f
    /**
     * Gap above and below the pill, 8dp on tablets and 5dp otherwise unless changed.
     */
    private var mPadding = 0f
    private var mStartX = 0f

    private var mTabLayout: TabLayout? = null
    private var mViewPager: ViewPager? = null

    private var mColor = 0

    init {
        mPadding = ScreenUtils.dip2px(context, if (ScreenUtils.isPad(context)) 8f else 5f)
        mColor = Color.RED
        initPaint()
    }

    private fun initPaint() {
        setLayerType(LAYER_TYPE_HARDWARE, null)
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = mColor
        mPaint.style = Paint.Style.FILL
    }

    private fun reDraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    private fun resetPath(startX: Float) {
        mPath.reset()

        val height = height.toFloat()
        // The radius fills the height left after padding: height 40 with padding 5 gives radius
        // 15, circle centres at y 20, and a rectangle from startX + 15 to startX + mPathWidth -
        // 15.
        val radius = (height - 2 * mPadding) / 2

        mPath.addCircle(startX + radius, radius + mPadding, radius, Path.Direction.CW)
        mPath.addCircle(startX + mPathWidth - radius, radius + mPadding, radius, Path.Direction.CW)
        mPath.addRect(startX + radius, mPadding, startX + mPathWidth - radius, height - mPadding, Path.Direction.CW)
    }

    private fun setViewPagerScrollListener(tabLayout: TabLayout, viewPager: ViewPager) {
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                val curView = tabLayout.getTabAt(position)?.customView
                curView?.also {
                    val nextView = tabLayout.getTabAt(position + 1)?.customView

                    val location = intArrayOf(0, 0)
                    it.getLocationInWindow(location)

                    // Window x plus this view's left, centred under the tab; mid-scroll the two
                    // tab positions are blended, e.g. begin 100, end 300 at offset 0.5 gives 200
                    // before left is added.
                    mStartX = if (positionOffset == 0f) (location[0] + left + (it.width - mPathWidth) / 2) else {
                        val nextLocation = intArrayOf(0, 0)
                        nextView?.getLocationInWindow(nextLocation)

                        val begin = location[0] + (it.width - mPathWidth) / 2
                        // A non-zero offset expects a tab with a custom view at position + 1;
                        // without one the !! throws.
                        val end = nextLocation[0] + (nextView!!.width - mPathWidth) / 2
                        begin * (1f - positionOffset) + end * positionOffset + left
                    }

                    resetPath(mStartX)
                    reDraw()
                }
            }

            override fun onPageSelected(position: Int) = Unit
        })
    }

    /**
     * Must follow setupWithViewPager because mViewPager is read with !!. When the tab has no width
     * yet, a one-shot layout listener does the placement and then removes itself; inside it, left
     * is the tab's new left and location holds the coordinates read before layout.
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
                            mStartX = location[0] + left + (curView.width - mPathWidth) / 2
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
        if (!mPath.isEmpty && canvas != null) canvas.drawPath(mPath, mPaint)
    }

    fun setPathColor(color: Int) {
       mColor = color
       mPaint.color = color
    }

    /**
     * Padding and width changes reach the shape only at the next resetPath, from scrolling or
     * onChanged.
     */
    fun setPathTopAndBottomPadding(padding: Float) {
        mPadding = padding
    }

    fun setPathWidth(width: Float) {
        mPathWidth = width
    }

    /**
     * Each call adds another page-change listener to the pager.
     */
    fun setupWithViewPager(tabLayout: TabLayout, viewPager: ViewPager) {
        mTabLayout = tabLayout
        mViewPager = viewPager
        setViewPagerScrollListener(tabLayout, viewPager)
    }

}
