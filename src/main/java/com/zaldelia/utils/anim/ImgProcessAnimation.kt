/*
 * Shows an image in an overlay on a given root view and plays a process animation on it that moves
 * it between a source and a destination rectangle. A caller chains with(src, dest), the
 * AttributeBean setters and setImagePath, then calls start() on the returned AnimationControl.
 * start() stores the bean on the owner, and startProcessAnimation adds a full-size background view
 * and the image view to the root. Once the image is loaded, it runs the animation set. The stored
 * bean supplies the background color and the auto-close rule, and close() clears it and removes
 * both views.
 */
package com.zaldelia.utils.anim

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.zaldelia.utils.GlideUtil
import com.zaldelia.utils.ViewAnimationUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class ImgProcessAnimation(private val mContext: Context, private val mRootView: ViewGroup) {

    /**
     * The background view is added to the root before the image view, so it sits under the image
     * and over the root's earlier children.
     */
    private val mBgView = View(mContext)
    private val mAnimationView = AppCompatImageView(mContext)
    /**
     * One listener is shared by every String load, so each load replaces the callbacks left by the
     * previous one.
     */
    private val mLoadImgListener = OnLoadImageListener()
    private var mAttributeBean: AttributeBean? = null

    init {
        // An empty click listener makes the background clickable, so it takes taps and the root's
        // children under it do not.
        mBgView.setOnClickListener {}
        mAnimationView.scaleType = ImageView.ScaleType.FIT_CENTER
    }

    /**
     * An Int is taken as a drawable resource and calls loadEnd at once. A String goes through
     * Glide, which calls loadEnd or loadErr from the listener. Any other type loads nothing and
     * calls neither callback, so the animation step that waits on loadEnd never runs.
     */
    private fun loadImage(any: Any?, loadErr: () -> Unit, loadEnd: () -> Unit) {
        if (any is Int) {
            mAnimationView.setImageResource(any)
            loadEnd()
        } else if (any is String) {
            val options = RequestOptions()
                    .priority(Priority.HIGH)
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)

            mLoadImgListener.apply {
                this.setFunLoadEnd(loadEnd)
                this.setFunLoadErr(loadErr)
            }
            GlideUtil.load(mContext, any, mAnimationView, options, mLoadImgListener)
        }
    }

    /**
     * The background is added only when it is missing from the root, so its color is set then and
     * not on later calls.
     */
    private fun setImagePath(viewWidth: Int, viewHeight: Int, any: Any?, loadErr: () -> Unit, loadEnd: () -> Unit) {
        // 背景处理 === start
        if (mRootView.indexOfChild(mBgView) == -1) {
            val bgParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            mRootView.addView(mBgView, mRootView.childCount, bgParams)
            mBgView.setBackgroundColor(mAttributeBean!!.bgColor)
        }
        // 背景处理 === end
        // ImageView 处理 === start
        val params = ViewGroup.LayoutParams(viewWidth, viewHeight)
        // Views are added at childCount, which puts them on top of every child the root already
        // has.
        if (mRootView.indexOfChild(mAnimationView) == -1) {
            mRootView.addView(mAnimationView, mRootView.childCount, params)
        } else {
            // 宽高不一致时重新添加 View
            if (mAnimationView.width != viewWidth || mAnimationView.height != viewHeight) {
                mRootView.removeView(mAnimationView)
                mRootView.addView(mAnimationView, mRootView.childCount, params)
            }
        }
        // ImageView 处理 === end
        mAnimationView.clearAnimation()
        mBgView.visibility = View.VISIBLE
        mAnimationView.visibility = View.VISIBLE
        loadImage(any, loadErr, loadEnd)
    }

    /**
     * Calls made while an earlier animation has not yet ended return without doing anything.
     * Nothing waits for that animation or queues the new call.
     */
    private fun startProcessAnimation(
            width: Int, height: Int, path: Any,
            srcIntArray: IntArray, destIntArray: IntArray,
            duration: Long, startDelay: Long, closeDelay: Long,
            concatAnimation: Animation?, imageErr: () -> Unit, loadEnd: () -> Unit, animationEnd: () -> Unit,
    ) {
        if (mAnimationView.animation != null && !mAnimationView.animation.hasEnded()) {
            return
        }

        setImagePath(width, height, path, imageErr) {
            // The rectangle runs from (0,0) to (width,height), so with the default size it is
            // 0,0,350,350. ViewAnimationUtils builds the animation from it and the src and dest
            // arrays.
            val viewPs = intArrayOf(0, 0, width, height) // 显示图片布局的大小
            // AnimationSet(false) lets each child keep its own interpolator. The set's duration
            // and start offset are applied to its children, and fillAfter keeps the final frame on
            // screen after the end.
            val set = AnimationSet(false)
            val animation = ViewAnimationUtils.getViewProcessAnimation(viewPs, srcIntArray, destIntArray)
            animation.interpolator = DecelerateInterpolator()
            set.fillAfter = true
            set.duration = duration
            set.startOffset = startDelay
            set.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationStart(animation: Animation?) {
                    super.onAnimationStart(animation)
                    // 延迟显示
                    mRootView.postDelayed({ mAnimationView.alpha = 1f }, 16)
                    loadEnd()
                }

                override fun onAnimationRepeat(animation: Animation?) {
                    super.onAnimationRepeat(animation)
                }

                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd()
                    // The overlay stays open only when auto close is off and closeDelay is 0 or
                    // less. With auto close off and closeDelay 500, it still closes after 500 ms.
                    // With auto close on and closeDelay 0, close is posted with no delay.
                    if (mAttributeBean?.isAutoClose == false && closeDelay <= 0) {
                        return
                    }
                    mRootView.postDelayed({ close() }, closeDelay)
                }
            })
            // The extra animation is added before the process animation, so both run inside the
            // one set.
            if (concatAnimation != null) {
                set.addAnimation(concatAnimation)
            }
            set.addAnimation(animation)
            // 先隐藏，动画开始后再显示
            mAnimationView.alpha = 0f
            mAnimationView.startAnimation(set) // 执行动画
        }
    }


    fun close() {
        // Clearing the bean means the next show sets it again through with() or start(); the background color is
        // only applied when the background view is re-added, which happens after this removal.
        mAttributeBean = null
        mRootView.removeView(mBgView)
        mRootView.removeView(mAnimationView)
        mAnimationView.visibility = View.GONE
        mBgView.visibility = View.GONE
    }

    /**
     * Showing means the image view is attached to the root, whatever its visibility.
     */
    val isShowing: Boolean get() = mRootView.indexOfChild(mAnimationView) != -1

    /**
     * Reloads into the current view with no-op callbacks. For a String it also replaces the shared
     * listener's callbacks, so a pending start load loses its loadEnd.
     */
    fun reLoadImg(any: Any){
        loadImage(any, {}, {})
    }

    /**
     * The bean is stored here and stored again by start(), so reuse of an older bean still sets it
     * as current.
     */
    fun with(src: IntArray, dest: IntArray): AttributeBean {
        mAttributeBean = AttributeBean(src, dest, this)
        return mAttributeBean as AttributeBean
    }


    /**
     * Both callbacks return false, so Glide goes on to set the result or error on the target.
     */
    class OnLoadImageListener : RequestListener<Bitmap?> {
        private var mFunLoadEnd: (() -> Unit)? = null
        private var mFunLoadErr: (() -> Unit)? = null
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap?>?, isFirstResource: Boolean): Boolean {
            mFunLoadErr?.invoke()
            return false
        }

        fun setFunLoadEnd(funLoadEnd: () -> Unit) {
            mFunLoadEnd = funLoadEnd
        }

        fun setFunLoadErr(funLoadErr: () -> Unit) {
            mFunLoadErr = funLoadErr
        }

        override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap?>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            mFunLoadEnd?.invoke()
            return false
        }
    }

    /**
     * Builder holding the display options; defaults are a 350 by 350 view, 320 ms duration, white
     * background and auto close. Without an error callback, a failed image load closes the overlay.
     */
    class AttributeBean(src: IntArray, dest: IntArray, private val imgProcessAnimation: ImgProcessAnimation) {
        private var mWidth: Int = 350
        private var mHeight: Int = 350
        private var mImagePath: Any? = null
        private var mDuration: Long = 320
        private var mStartDelay: Long = 0
        private var mDelayClose: Long = 0
        private var mAnimation: Animation? = null
        private var mFunImageErr: (() -> Unit)? = null
        private var mFunLoadEnd: (() -> Unit)? = null
        private var mFunAnimationEnd: (() -> Unit)? = null
        private var mBgColor = Color.WHITE
        private var mAutoClose = true
        val bgColor: Int get() = mBgColor
        val duration: Long get() = mDuration
        val startDelay: Long get() = mStartDelay
        val delayClose: Long get() = mDelayClose
        val width: Int get() = mWidth
        val height: Int get() = mHeight
        val concatAnimation: Animation? get() = mAnimation
        val imagePath: Any? get() = mImagePath
        val isAutoClose: Boolean get() = mAutoClose
        val funAnimationEnd: () -> Unit get() = mFunAnimationEnd?:{}
        /**
         * The fallback closes this owner's overlay when the image fails to load.
         */
        val funImageErr: () -> Unit get() = mFunImageErr?:{ imgProcessAnimation.close() }
        val funLoadEnd: () -> Unit get() = mFunLoadEnd?:{}

        fun setSize(width: Int, height: Int): AttributeBean {
            mWidth = width
            mHeight = height
            return this
        }

        /**
         * This ends the chain by returning the control instead of the bean, so every other setter
         * has to be called before it.
         */
        fun setImagePath(imagePath: Any): AnimationControl {
            mImagePath = imagePath
            return mAnimationControl
        }

        fun setBgColor(color: Int): AttributeBean {
            mBgColor = color
            return this
        }

        fun setDuration(duration: Long): AttributeBean {
            mDuration = duration
            return this
        }

        fun setStartDelay(delay: Long): AttributeBean {
            mStartDelay = delay
            return this
        }

        fun setDelayClose(delay: Long): AttributeBean {
            mDelayClose = delay
            return this
        }

        fun setConcatAnimation(animation: Animation): AttributeBean {
            mAnimation = animation
            return this
        }

        fun setFunImageErr(funImageErr: () -> Unit): AttributeBean {
            this.mFunImageErr = funImageErr
            return this
        }

        fun setFunAnimationEnd(funAnimationEnd: () -> Unit): AttributeBean {
            this.mFunAnimationEnd = funAnimationEnd
            return this
        }

        fun setFunImageLoadEnd(funLoadEnd: () -> Unit): AttributeBean {
            this.mFunLoadEnd = funLoadEnd
            return this
        }

        fun setAutoClose(auto: Boolean): AttributeBean {
            this.mAutoClose = auto
            return this
        }

        /**
         * The control is made once per bean and holds the src and dest arrays passed to with().
         */
        private val mAnimationControl: AnimationControl

        init {
            mAnimationControl = AnimationControl(src, dest, imgProcessAnimation, this)
        }
    }


    class AnimationControl(private val mSrc: IntArray, private val mDest: IntArray, private val mImgProcessAnimation: ImgProcessAnimation, private val attributeBean: AttributeBean) {
        fun start() {
            // The bean is set first because setImagePath reads its background color and
            // onAnimationEnd reads its auto-close flag. imagePath is non-null here, since the
            // control is only returned after setImagePath stores a path.
            mImgProcessAnimation.mAttributeBean = attributeBean
            mImgProcessAnimation.startProcessAnimation(
                    attributeBean.width, attributeBean.height, attributeBean.imagePath!!,
                    mSrc, mDest,
                    attributeBean.duration, attributeBean.startDelay, attributeBean.delayClose,
                    attributeBean.concatAnimation, attributeBean.funImageErr, attributeBean.funLoadEnd, attributeBean.funAnimationEnd,
            )
        }
    }


}
