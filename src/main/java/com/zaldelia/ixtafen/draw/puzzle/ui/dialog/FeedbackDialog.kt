/*
 * A dialog that fades in a background and slides its content panel in when shown, then plays both
 * in reverse before it really closes. show() hides the root and starts the enter animation at once
 * if the root already has a size. Otherwise a one-shot layout listener on the decor view starts it
 * after the first layout with a nonzero size. dismiss() plays the exit animation, and the base
 * dismiss runs only when the background fade ends. Touches reaching the decor view's listener are
 * passed to a ButtonTouchManager that tracks the feedback button's pressed state.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import androidx.annotation.IdRes
import androidx.fragment.app.FragmentActivity
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class FeedbackDialog(context: Context, hideNavigation: Boolean) : BaseEWDialog(
    context,
    R.layout.dialog_feedback,
    hideNavigation
) {

    private val mLLRoot by lazy {
        findViewById<View>(R.id.rl_root)
    }

    private val mViewBg by lazy {
        findViewById<View>(R.id.view_bg)
    }

    private val mLLContent by lazy {
        findViewById<View>(R.id.rl_content)
    }

    private val mButtonTouchManager by lazy {
        ButtonTouchManager()
    }

    /**
     * Attaches a ButtonTouchClickListener to the view and registers it with the manager, so
     * decor-view touches reach it as well.
     */
    private fun setViewTouchListener(marginTopDP: Int, @IdRes id: Int, defaultBg: Int, pressBg: Int) {
        val view = findViewById<View>(id)
        val btnTouchListener = ButtonTouchClickListener(view, marginTopDP, defaultBg, pressBg)
        view.setOnTouchListener(btnTouchListener)
        mButtonTouchManager.addView(btnTouchListener)
    }

    private fun startAnimation(show: Boolean, endAction: () -> Unit) {
        // The call is ignored while root or content still has an unfinished animation, and
        // endAction is then never run; tapping close twice during the exit dismisses only once.
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded() ||
            mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        val startAlpha = if (show) 0f else 1f
        val endAlpha = if (show) 1f else 0f
        // Only the background fade carries endAction; the content animation also lasts 600 ms, so
        // both finish together.
        mViewBg.startAnimation(AlphaAnimation(startAlpha, endAlpha).apply {
            duration = 600L
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    endAction()
                }
            })
        })
        if (show) {
            // Root was set INVISIBLE in show() and appears only as the enter animation starts.
            mLLRoot.visibility = View.VISIBLE
            mLLContent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top).apply {
                duration = 600L
                interpolator = SpringInterpolator()
            })
        } else {
            mLLContent.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                duration = 600L
                interpolator = AnticipateInterpolator()
            })
        }
    }

    override fun dismiss() {
        startAnimation(false) {
            // The base dismiss waits for the fade to end; if startAnimation returned early, this
            // call closes nothing.
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            // Returning false leaves the touch unconsumed.
            false
        }
        // rl_content has no case below, so a tap on the panel neither dismisses nor rates.
        addClickListener(R.id.tv_fb, R.id.iv_close, R.id.view_bg, R.id.rl_content)
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                // Fires once the root has a measured size, starts the enter animation and removes
                // itself; if show() already started it, the running animation makes this call
                // return early.
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // Panel width in pixels is the dimension plus 60 dp, truncated to Int.
        val contentWidth = (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350) + ScreenUtils.dip2px(60f)).toInt()
        AppAdapterUtil.adapterWidth(findViewById(R.id.rl_content), contentWidth, 310f / 360f, 1f, 240f / 360f)
        AppAdapterUtil.adapterTopMargin(findViewById(R.id.iv_img), 50f, 65f)
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when(v?.id) {
            R.id.view_bg -> {
                dismiss()
            }
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }

            R.id.tv_fb -> {
                MusicUtil.playClick()
                // mContext must be a FragmentActivity, or this cast throws ClassCastException.
                AppUtil.rate(mContext as FragmentActivity)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        // The 4 dp offset is converted to pixels before the listener is built.
        setViewTouchListener(ScreenUtils.dip2px(4f).toInt(), R.id.tv_fb, R.drawable.btn_blue__default, R.drawable.btn_blue__pressed)
        mLLRoot.visibility = View.INVISIBLE
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {}
        }
    }

}
