/*
 * Turns a RecyclerView into a pager that moves one item per swipe and reports page changes.
 * setupWithRecyclerView installs this manager, a scroll listener and a touch listener. On
 * finger-up the touch listener picks the next, previous or same index and posts a smooth scroll,
 * which runs through the speed-limited LinearScrollManager. When scrolling goes idle, the scroll
 * listener takes the first visible item as the page, corrects mCurrentPosition if it differs and,
 * 50 ms later on the main looper, HandlerCallback calls onPagerChange. mCurrentPosition and
 * mLastPosition are shared by both listeners, and setupWithRecyclerView must run before any touch,
 * since the swipe path dereferences mRecyclerView and its adapter with !!.
 */
package com.zaldelia.lib.ui.view.indicator

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.DisplayMetrics
import android.view.MotionEvent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.utils.ScreenUtils

class PagerLinearManager(context: Context, orientation: Int, reverseLayout: Boolean) : LinearLayoutManager(context, orientation, reverseLayout) {

	companion object {
		private const val HANDLER_MSG_POSITION_CHANGE = 0
	}

	private var mRecyclerView: RecyclerView? = null
	private var mLastPosition: Int = 0
	private var mCurrentPosition: Int = 0
	private var mDownX: Float = 0f
	private var mDownY: Float = 0f
	private val mOrientation: Int
	private var mOnPagerChangeListener: OnPagerChangeListener? = null
	private val mHandler: Handler
	private val mLinearScrollManager: LinearScrollManager
	/**
	 * Milliseconds to scroll one pixel: at densityDpi 480 this is 100/480 ≈ 0.21 on phones and
	 * 50/480 ≈ 0.10 when ScreenUtils.isPad is true, so pads scroll twice as fast.
	 */
	val MILLISECONDS_PER_PX: Float

	init {
		MILLISECONDS_PER_PX = if (ScreenUtils.isPad(context)) 50f / context.resources.displayMetrics.densityDpi else 100f / context.resources.displayMetrics.densityDpi
		// Bound to the main looper, so delayed page-change messages and posted scrolls run on the
		// UI thread.
		mHandler = Handler(Looper.getMainLooper(), HandlerCallback())
		mOrientation = orientation
		mLinearScrollManager = LinearScrollManager(context)
	}

	private fun scrollAnimation(position: Int) {
		// Posted rather than called directly, so the scroll starts after the current touch event
		// has been handled.
		mHandler.post { mRecyclerView!!.smoothScrollToPosition(position) }
	}

	private fun scrollToNext(downX: Float, downY: Float, upX: Float, upY: Float) {
		// mLastPosition保存上一次的position,用于判断与上一次的position比较是否变化了
		mLastPosition = mCurrentPosition
		// 向后滑动,并且不在最后一个position位置,则显示下一个
		if (mOrientation == LinearLayoutManager.HORIZONTAL && upX - downX > 0 || mOrientation == LinearLayoutManager.VERTICAL && upY - downY > 0) {
			//to next
			if (mCurrentPosition < mRecyclerView!!.adapter!!.itemCount - 1) {
				mCurrentPosition += 1
				scrollAnimation(mCurrentPosition)
				return
			}
		}
		// Also reached at the last item; then mCurrentPosition stays unchanged and the scroll
		// below snaps back to it.
		if (mOrientation == LinearLayoutManager.HORIZONTAL && downX - upX > 0 || mOrientation == LinearLayoutManager.VERTICAL && downY - upY > 0) {
			//to pre
			if (mCurrentPosition > 0) mCurrentPosition -= 1
		}
		// 根据比较的position移动到指定的位置
		scrollAnimation(mCurrentPosition)
	}

	@SuppressLint("ClickableViewAccessibility")
	private fun setGestureListener() {
		mRecyclerView?.setOnTouchListener { _, event ->
			if (mDownX == 0f && mDownY == 0f) {
				mDownX = event.x
				mDownY = event.y
			}
			when (event.action and MotionEvent.ACTION_MASK) {
				MotionEvent.ACTION_UP -> {
					scrollToNext(event.x, event.y, mDownX, mDownY)
					if (mLastPosition != mCurrentPosition) {
						mOnPagerChangeListener?.onScrollUp(mCurrentPosition)
					}
					mDownX = 0f
					mDownY = 0f
				}
			}
			// Returning false leaves the event to RecyclerView, so its own dragging still runs.
			false
		}
	}

	private fun setOnScrollListener(recyclerView: RecyclerView) {
		recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
			// Starts at 0, the value of SCROLL_STATE_IDLE.
			var state: Int = 0

			/**
			 * recyclerview滑动状态变化回调,手动设置recyclerview位置后会调用
			 */
			override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
				super.onScrollStateChanged(recyclerView, newState)
				when (newState) {
					// 停止滑动的状态
					RecyclerView.SCROLL_STATE_IDLE -> {
						this.state = RecyclerView.SCROLL_STATE_IDLE
						// 获取当前所在的页.
						val currentPosition = findFirstVisibleItemPosition()
						//与上次变化状态不一致,则通知指示器变化(手动滑动到指定位置)
						if (mCurrentPosition != currentPosition) {
							mOnPagerChangeListener?.onForceRefresh(mCurrentPosition, currentPosition)
							mLastPosition = mCurrentPosition
							mCurrentPosition = currentPosition
						}
						// Sent on every idle, even when the position did not change.
						mHandler.sendEmptyMessageDelayed(HANDLER_MSG_POSITION_CHANGE, 50)
					}
					// 手动拖动的状态
					RecyclerView.SCROLL_STATE_DRAGGING ->
						// 手动滚动
						if (this.state == RecyclerView.SCROLL_STATE_IDLE) {
							this.state = RecyclerView.SCROLL_STATE_DRAGGING
						}
					// 设置了滚动状态，并且状态不等于手动滚动则移除回调。
					RecyclerView.SCROLL_STATE_SETTLING -> if (this.state != RecyclerView.SCROLL_STATE_DRAGGING) {
						mHandler.removeMessages(HANDLER_MSG_POSITION_CHANGE)
					}
				}
			}
		})
	}

	fun setOnPagerChangeListener(listener: OnPagerChangeListener) {
		mOnPagerChangeListener = listener
		// Reports the current index at once, which is 0 if nothing has scrolled yet.
		listener.onPagerInitPosition(mCurrentPosition)
	}

	fun setupWithRecyclerView(recyclerView: RecyclerView) {
		this.mRecyclerView = recyclerView
		recyclerView.layoutManager = this
		setOnScrollListener(recyclerView)
		setGestureListener()
	}

	override fun smoothScrollToPosition(recyclerView: RecyclerView?, state: RecyclerView.State?, position: Int) {
		// One scroller instance is reused, with its target replaced on each call.
		mLinearScrollManager.targetPosition = position
		startSmoothScroll(mLinearScrollManager)
	}

	inner class LinearScrollManager constructor(context: Context) : LinearSmoothScroller(context) {
		override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
			return MILLISECONDS_PER_PX
		}
	}

	interface OnPagerChangeListener {
		fun onPagerChange(curPosition: Int)
		fun onForceRefresh(lastPosition: Int, curPosition: Int)
		fun onPagerInitPosition(curPosition: Int)
		fun onScrollUp(curPosition: Int)
	}

	inner class HandlerCallback : Handler.Callback {
		override fun handleMessage(msg: Message): Boolean {
			when (msg.what) {
				HANDLER_MSG_POSITION_CHANGE -> {
					mOnPagerChangeListener?.onPagerChange(mCurrentPosition)
				}
			}
			return false
		}
	}
}
