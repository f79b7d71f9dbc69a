/*
 * Draws a centred row of dots, one per RecyclerView item, and a filled capsule over them that
 * marks the current page, stretching and sliding as the list scrolls. setupWidthCanScrollView
 * binds a list: it stores the list, reads the dot count from the adapter and, if the layout
 * manager is a PagerLinearManager, listens to its page callbacks. onScrolled turns the scroll
 * offset, measured from the last idle or drag start, into capsule edges. Page callbacks start
 * short ValueAnimators that pull the trailing edge onto the settled dot. mStartMoveX and mEndMoveX
 * are shared by onScrolled, the animators and onDraw, and isAnimation decides which edges
 * onScrolled may still write.
 */
package com.zaldelia.lib.ui.view.indicator

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.zaldelia.utils.CalculationUtils
import com.zaldelia.utils.ScreenUtils

import kotlin.math.abs
import kotlin.math.ceil

//todo 待完成适配ViewPager
class MaskIndicator(
    context: Context,
    attrs: AttributeSet?
) : View(context, attrs, 0) {

    companion object {
        private const val HANDLER_MSG_ANIMATION = 0
    }

    inner class HandlerCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean = when (msg.what) {
            else -> false
        }
    }

    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mPath = Path()
    /**
     * Dot radius in pixels, 3 or 4 dp depending on ScreenUtils.isPad. Every position formula puts
     * dot centres 4 * RADIUS apart: one diameter of dot plus one diameter of gap.
     */
    private var RADIUS = ScreenUtils.dip2px(context, if (ScreenUtils.isPad(context)) 4f else 3f)

    /**
     * Number of dots, taken from the adapter's item count; onDraw draws nothing while it is 0.
     */
    private var mBaseCount: Int = 0
    /**
     * Width in pixels of the item at layout position 0. Scrolling by one such width moves a
     * capsule edge by one dot spacing. It stays 0 until a holder is found.
     */
    private var mItemWidth: Float = 0f

    /**
     * Left and right x of the highlight capsule. When it rests on a dot, these are that dot's left
     * and right edges, exactly 2 * RADIUS apart.
     */
    private var mStartMoveX: Float = 0f
    private var mEndMoveX: Float = 0f

    private var mStorkWith: Float = ScreenUtils.dip2px(context, 3f)

    /**
     * Index of the dot the capsule rests on. The pager callbacks set it, and so does every idle
     * scroll state, from the first visible item.
     */
    private var mPagerPosition = 0
    /**
     * True while a scrollUpAnimation animator runs. onScrolled then writes only the leading edge,
     * and onPagerChange skips the fix animation.
     */
    private var isAnimation = false

    private var mRecyclerView: RecyclerView? = null
    private var mPagerLinearManager: PagerLinearManager? = null
    private var mValueAnimator: ValueAnimator? = null

    private var mBaseColor: Int = CalculationUtils.setColorAlpha(Color.YELLOW, 76)
    private var mMoveColor: Int = Color.YELLOW

    /**
     * 计算当前距离的对应滚动时间
     * @return int
     */
    private fun calculateTimeForDeceleration(dx: Int): Int =
        ceil(calculateTimeForScrolling(dx) / 0.3356).toInt()

    /**
     * Scroll time for dx pixels, using the PagerLinearManager's MILLISECONDS_PER_PX, so a bound
     * PagerLinearManager is required. calculateTimeForDeceleration divides this by 0.3356 and
     * rounds up: at 0.1 ms per px and dx 1080, 108 ms becomes 322 ms.
     */
    private fun calculateTimeForScrolling(dx: Int): Int =
        ceil(abs(dx) * mPagerLinearManager!!.MILLISECONDS_PER_PX).toInt()

    /**
     * X of the centre of dot 0, chosen so the row is centred: n dots and n - 1 equal gaps span (2n
     * - 1) * 2R. With width 100, 3 dots and R 3, this gives 50 - 15 + 3 = 38, so the centres are
     * 38, 50 and 62. width / 2 uses integer division.
     */
    private fun getStartX(): Float =
        width / 2 - (mBaseCount * 2 - 1).toFloat() * RADIUS * 2 / 2f + RADIUS

    /**
     * Snaps the capsule onto dot mPagerPosition: start is that dot's centre minus R, and end is
     * one diameter further.
     */
    private fun initIndicator() {
        mStartMoveX =
            getStartX() + mPagerPosition * RADIUS * 2 + mPagerPosition * RADIUS * 2 - RADIUS
        mEndMoveX = mStartMoveX + RADIUS * 2
    }

    private fun initPaint() {
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.color = Color.BLACK
        mPaint.style = Paint.Style.FILL
        mPaint.strokeWidth = mStorkWith
    }

    /**
     * 获取View的宽度，决定了之后的当slide动画一轮的滚动距离
     */
    private fun initRecyclerViewItemWidth(recyclerView: RecyclerView) {
        // The adapter must be attached. With no items nothing is scheduled, and the capsule keeps
        // its old edges.
        if (recyclerView.adapter!!.getItemCount() > 0) {
            // Posted so it runs on a later message, when the holder at position 0 may have been
            // laid out. If no holder is found, mItemWidth keeps its old value, but the capsule is
            // still snapped and redrawn.
            post {
                recyclerView.findViewHolderForLayoutPosition(0)?.let {
                    mItemWidth = it.itemView.width.toFloat()
                }
                initIndicator()
                reDraw()
            }
        }
    }

    private fun reDraw() {
        ViewCompat.postInvalidateOnAnimation(this)
    }

    /**
     * 横向滚动中的校正动画
     * @param oldPosition 原来的下标
     * @param curPosition 当前的下标
     */
    private fun scrollFixAnimation(oldPosition: Int, curPosition: Int) {
        // Builds a span from the capsule's trailing edge to the far edge of dot curPosition.
        // Moving right, it runs from the current start to the new dot's right edge. Otherwise it
        // runs from the new dot's left edge to the current end. When old equals cur, the else
        // branch is taken.
        val baseX = getStartX()
        val t = if (oldPosition < curPosition) {//自动将要向右滑
            //start指向被选中的， end指向上一个选中的
            val start = mStartMoveX
            val end = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 + RADIUS
            start to end
        } else {
            val start = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 - RADIUS
            val end = mEndMoveX
            start to end
        }
        // Distance the trailing edge must travel to leave the capsule one diameter wide. Example
        // with R 3, baseX 38, cur 1 and start 35: the end is 53, deltaX is 53 - 35 - 6 = 12, and
        // start slides from 35 to 47, the left edge of dot 1.
        val deltaX = t.second - t.first - RADIUS * 2
        // Zero means the capsule already fits the dot, so no animator is started.
        if (deltaX == 0f) {
            return
        }
        // A single-value ofFloat runs from 0 to deltaX, here over 100 ms. Moving right, only the
        // start edge is written; otherwise only the end edge, so the other edge stays where
        // scrolling left it.
        mValueAnimator = ValueAnimator.ofFloat(deltaX)
        mValueAnimator?.duration = 100L
        mValueAnimator?.interpolator = DecelerateInterpolator()
        mValueAnimator?.addUpdateListener {
            if (oldPosition < curPosition) {
                mStartMoveX = t.first + it.animatedValue as Float
            } else {
                mEndMoveX = t.second - it.animatedValue as Float
            }
            reDraw()
        }
        mValueAnimator?.start()
    }

    /**
     * 停止状态的校正动画
     * @param oldPosition 原来的下标
     * @param curPosition 当前的下标
     */
    private fun scrollStopAnimation(oldPosition: Int, curPosition: Int) {
        val baseX = getStartX()
        if (oldPosition < curPosition) {
            //start指向被选中的， end指向上一个选中的
            mStartMoveX = baseX + oldPosition * RADIUS * 2 + oldPosition * RADIUS * 2 - RADIUS
            mEndMoveX = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 + RADIUS
        } else {
            mStartMoveX = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 - RADIUS
            mEndMoveX = baseX + oldPosition * RADIUS * 2 + oldPosition * RADIUS * 2 + RADIUS
        }
        val sx = mStartMoveX
        val ex = mEndMoveX
        val deltaX = ex - sx - RADIUS * 2
        mValueAnimator = ValueAnimator.ofFloat(deltaX)
        mValueAnimator?.duration = 100L
        mValueAnimator?.interpolator = DecelerateInterpolator()
        mValueAnimator?.addUpdateListener {
            if (oldPosition < curPosition) {
                mStartMoveX = sx + it.animatedValue as Float
            } else {
                mEndMoveX = ex - it.animatedValue as Float
            }
            reDraw()
        }
        mValueAnimator?.start()
    }

    /**
     * 竖向滚动时候的指示器动画
     * @param oldPosition 动画开始的下标
     * @param curPosition 动画结束的下标
     */
    private fun scrollUpAnimation(oldPosition: Int, curPosition: Int) {
        // The span runs from the left edge of the lower dot to the right edge of the higher one,
        // whichever way the move goes. deltaX is then 4R per dot of distance: old 0 to cur 2 with
        // R 3 gives 24.
        val baseX = getStartX()

        //start指向被选中的， end指向上一个选中的
        val sx: Float
        val ex: Float
        if (oldPosition < curPosition) {
            sx = baseX + oldPosition * RADIUS * 2 + oldPosition * RADIUS * 2 - RADIUS
            ex = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 + RADIUS
        } else {
            sx = baseX + curPosition * RADIUS * 2 + curPosition * RADIUS * 2 - RADIUS
            ex = baseX + oldPosition * RADIUS * 2 + oldPosition * RADIUS * 2 + RADIUS
        }
        val deltaX = ex - sx - RADIUS * 2
        // The duration scales with the list's width through the pager's scroll speed. The 250 ms
        // delay is taken out of that time, so the edge arrives when the total time is up. Both
        // mRecyclerView and mPagerLinearManager must be set.
        val time = calculateTimeForDeceleration(mRecyclerView!!.width).toLong()
        mValueAnimator = ValueAnimator.ofFloat(deltaX)
        mValueAnimator?.startDelay = 250L
        mValueAnimator?.duration = time - mValueAnimator!!.startDelay
        mValueAnimator?.interpolator = DecelerateInterpolator()
        // Moving right, the start edge slides from sx up to ex - 2R; moving left, the end edge
        // slides from ex down to sx + 2R. The leading edge meanwhile comes from onScrolled.
        mValueAnimator?.addUpdateListener {
            if (oldPosition < curPosition) {
                mStartMoveX = sx + it.animatedValue as Float
            } else {
                mEndMoveX = ex - it.animatedValue as Float
            }
            reDraw()
        }
        mValueAnimator?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // A cancel also delivers onAnimationEnd, so the flag is cleared here even when
            // stopAnimation cancels a running animator.
            override fun onAnimationEnd(animation: Animator) {
                isAnimation = false
            }

            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {
                isAnimation = true
            }
        })
        mValueAnimator?.start()
    }

    private fun setRecyclerViewPagerListener(recyclerView: RecyclerView) {
        val pagerLayoutManager = recyclerView.layoutManager
        // Only a PagerLinearManager gives page callbacks. With any other layout manager the
        // capsule follows scroll offsets alone, and mPagerLinearManager stays null.
        if (pagerLayoutManager is PagerLinearManager) {
            mPagerLinearManager = pagerLayoutManager
            pagerLayoutManager.setOnPagerChangeListener(object :
                PagerLinearManager.OnPagerChangeListener {
                // Records the first page, then measures the item width and snaps the capsule after
                // a post.
                override fun onPagerInitPosition(curPosition: Int) {
                    mPagerPosition = curPosition
                    initRecyclerViewItemWidth(recyclerView)
                }

                override fun onPagerChange(curPosition: Int) {
                    // The position is recorded whether or not the fix animation runs.
                    if (!isAnimation) {
                        //停止滚动校正动画
                        scrollFixAnimation(mPagerPosition, curPosition)
                    }
                    mPagerPosition = curPosition
                }

                // Cancels any animator and animates from lastPosition to curPosition;
                // mPagerPosition is not changed here.
                override fun onForceRefresh(lastPosition: Int, curPosition: Int) {
                    stopAnimation()
                    //强制刷新
                    scrollFixAnimation(lastPosition, curPosition)
                }

                override fun onScrollUp(curPosition: Int) {
                    // Any running animator is cancelled even when the position is unchanged; a new
                    // one starts only if it changed. The idle scroll state updates mPagerPosition
                    // later.
                    stopAnimation()
                    if (mPagerPosition != curPosition) {
                        scrollUpAnimation(mPagerPosition, curPosition)
                    }
                }
            })
        }
    }

    /**
     * 绑定RecyclerView，监听数据变化与滚动
     */
    private fun setupWithRecycler(recyclerView: RecyclerView) {
        mRecyclerView = recyclerView
        mBaseCount = recyclerView.adapter!!.getItemCount()
        setRecyclerViewPagerListener(recyclerView)
        recyclerView.adapter?.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            // Only the whole-set onChanged callback is observed. Range notifications leave
            // mBaseCount unchanged until the next drag reads the count again.
            override fun onChanged() {
                super.onChanged()
                mBaseCount = recyclerView.adapter!!.getItemCount()
                initRecyclerViewItemWidth(recyclerView)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // 0 while idle and 1 once a drag has begun. It keeps scrollStartX at the first drag's
            // offset until the list is idle again.
            var state = 0 //当前滚动的状态
            var scrollStartX = 0f

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE -> {
                        state = 0
                        // Resets the baseline to the resting offset and takes the page from the
                        // first visible item, so the next scroll stretches from that dot.
                        scrollStartX = recyclerView.computeHorizontalScrollOffset().toFloat()
                        val layoutManager = recyclerView.layoutManager
                        if (layoutManager is PagerLinearManager) {
                            mPagerPosition = layoutManager.findFirstVisibleItemPosition()
                        }
                    }
                    RecyclerView.SCROLL_STATE_DRAGGING -> {
                        // The count is refreshed here too, and any animator is cancelled so that
                        // the drag alone moves the capsule.
                        mBaseCount = recyclerView.adapter!!.getItemCount()
                        stopAnimation()
                        if (state == 0) {
                            state = 1
                            scrollStartX = recyclerView.computeHorizontalScrollOffset().toFloat()
                        }
                    }
                    else -> {
                    }
                }
            }

            /**
             * 滚动距离：recyclerView.computeHorizontalScrollOffset()-scrollStartX
             */
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                //根据已经滑动的距离计算偏移
                if (mItemWidth == 0f) {
                    recyclerView.findViewHolderForLayoutPosition(0)?.let {
                        mItemWidth = it.itemView.width.toFloat()
                    }
                    if (mItemWidth == 0f) return
                }
                val dWidth =
                    recyclerView.computeHorizontalScrollOffset() - scrollStartX
                // One item width of scroll maps to 4R, the distance between dot centres. With an
                // item width of 1000, 250 px scrolled and R 3, theta is 3.
                val theta = dWidth / mItemWidth * RADIUS * 4
                val baseX = getStartX()
                // Positive theta stretches the end edge right from the current dot's left edge.
                // With baseX 38 and position 0, start is 35 and end is 41 + theta, reaching 53,
                // the right edge of dot 1, at theta 12. While animating, only the end is written.
                if (theta > 0) { //向左
                    if (!isAnimation) {
                        mStartMoveX =
                            baseX + mPagerPosition * RADIUS * 2 + mPagerPosition * RADIUS * 2 - RADIUS
                        mEndMoveX =
                            mStartMoveX + RADIUS + theta + RADIUS
                    } else {
                        mEndMoveX = baseX + mPagerPosition * RADIUS * 2 + mPagerPosition * RADIUS * 2 - RADIUS + RADIUS + theta + RADIUS
                    }
                } else { //向右
                    // Zero or negative theta stretches the start edge left from the current dot's
                    // right edge. While animating, only the start is written.
                    if (!isAnimation) {
                        mEndMoveX = baseX + mPagerPosition * RADIUS * 2 + mPagerPosition * RADIUS * 2 + RADIUS
                        mStartMoveX =
                            mEndMoveX - RADIUS * 2 + theta
                    } else {
                        mStartMoveX = baseX + mPagerPosition * RADIUS * 2 + mPagerPosition * RADIUS * 2 + RADIUS - RADIUS * 2 + theta
                    }
                }
                reDraw()
            }
        })
    }

    private fun stopAnimation() {
        // Cancel comes first, so a running animator still sends its end callback and clears
        // isAnimation before the listeners are removed.
        mValueAnimator?.cancel()
        mValueAnimator?.removeAllListeners()
        mValueAnimator?.removeAllUpdateListeners()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (mBaseCount > 0) {
            //画底部背景
            mPaint.color = mBaseColor
            val centerY = height / 2f
            val baseX = getStartX()
            for (i in 0 until mBaseCount) {
                // Centre of dot i is baseX + 4iR, matching the capsule formulas.
                val dx = i * RADIUS * 2 + baseX + i * RADIUS * 2
                canvas?.drawCircle(dx, centerY, RADIUS, mPaint)
            }
            mPaint.color = mMoveColor
            mPath.reset()
            // The capsule is two end circles joined by a rectangle between their centres. When the
            // edges are one diameter apart, the circles coincide and the rectangle has zero width,
            // so the capsule covers exactly one dot.
            mPath.addCircle(mStartMoveX + RADIUS, centerY, RADIUS, Path.Direction.CW)
            mPath.addRect(
                mStartMoveX + RADIUS,
                centerY - RADIUS,
                mEndMoveX - RADIUS,
                centerY + RADIUS,
                Path.Direction.CW
            )
            mPath.addCircle(mEndMoveX - RADIUS, centerY, RADIUS, Path.Direction.CW)
            canvas?.drawPath(mPath, mPaint)
        }
    }

    /**
     * No redraw is requested, so the new colours appear on the next draw.
     */
    fun setIndicatorColor(@ColorInt color: Int) {
        mMoveColor = color
        mBaseColor = CalculationUtils.setColorAlpha(color, 76)
    }

    /**
     * Only a RecyclerView is bound, but a redraw is requested for any view passed in.
     */
    fun setupWidthCanScrollView(view: View) {
        if (view is RecyclerView) {
            setupWithRecycler(view)
        } else if (view is ViewPager) {
        }
        reDraw()
    }

    init {
        initPaint()
    }
}
