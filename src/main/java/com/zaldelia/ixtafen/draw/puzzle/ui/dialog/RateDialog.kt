/*
 * Shows a rating prompt whose background fades while the content panel slides in from the top and
 * out toward the bottom, with pressed-state feedback on two buttons and click handling for close,
 * store rating and the feedback button. show() registers the button touch listeners, hides the
 * root and starts the entry animation if the root already has a size; otherwise a one-shot layout
 * listener set up in onInitListener starts it. dismiss() runs the exit animation and calls the
 * base dismiss only when the background fade ends. The companion helper instead shows an
 * IxtafenRateDialog and stores the show time and chosen star count in SPConfig.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.FragmentActivity
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getSdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp

class RateDialog(context: Context, val hideNavigation:Boolean) : BaseEWDialog(context, R.layout.dialog_rate,hideNavigation) {

    private val mLLRoot: View by lazy { findViewById(R.id.rl_root) }
    private val mViewBg: View by lazy { findViewById(R.id.view_bg) }
    private val mLLContent: View by lazy { findViewById(R.id.rl_content) }
    /**
     * Holds every listener added by setViewTouchListener; onInitListener forwards each touch on
     * the decor view to it.
     */
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    private fun setViewTouchListener(paddingTop: Int, @IdRes viewId: Int, defaultId: Int, pressId: Int) {
        // The !! throws if the layout has no view with this id.
        findViewById<View>(viewId)!!.let {
            val buttonTouchClickListener = ButtonTouchClickListener(it, paddingTop, defaultId, pressId)
            it.setOnTouchListener(buttonTouchClickListener)
            mButtonTouchManager.addView(buttonTouchClickListener)
        }
    }

    /**
     * Returns early while the root or content still has an unfinished animation, so a second call
     * during a transition does nothing and its animationEnd never runs.
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        if (mLLRoot.animation?.hasEnded() == false) {
            return
        }

        if (mLLContent.animation?.hasEnded() == false) {
            return
        }
        // Show fades the background from 0 to 1, hide from 1 to 0, over 600 ms; animationEnd is
        // tied to this fade, not to the content slide.
        val anim = AlphaAnimation(if (isShow) 0.0F else 1.0F, if (!isShow) 0.0F else 1.0F).apply {
            duration = 600
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd()
                }
            })
        }

        mViewBg.startAnimation(anim)
        if (isShow) {
            // Made visible here because show() set the root to INVISIBLE to avoid a flash before
            // the entry animation.
            mLLRoot.visibility = View.VISIBLE
            AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
                .apply {
                    duration = 600
                    interpolator = SpringInterpolator()
                }.let {
                    mLLContent.startAnimation(it)
                }
        } else {
            AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                .apply {
                    duration = 600
                    interpolator = AnticipateInterpolator()
                }.let {
                    mLLContent.startAnimation(it)
                }
        }
    }


    override fun dismiss() {
        // The window stays open until the 600 ms exit fade ends; if another animation is still
        // running, startAnimation returns early and this call does not dismiss.
        startAnimation(false) { super.dismiss() }
    }

    override fun onInitListener() {
        super.onInitListener()
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            // Returning false leaves the touch unconsumed so the views below still receive it.
            false
        }
        addClickListener(R.id.iv_close, R.id.view_bg, R.id.rl_content, R.id.tv_fb, R.id.tv_rate)
        // Clears the show-rate flag as soon as the dialog sets up its listeners.
        SPConfig.IS_SHOW_RATE.value = false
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
                // Waits until the root has a nonzero size, then starts the entry once and removes
                // this listener so later layouts do not restart it.
                if (mLLRoot.let { it.width > 0 && it.height > 0 }) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        var adapterWidth = mContext.resources
            .getDimensionPixelOffset(R.dimen.draw_size_264_350) + ScreenUtils.dip2px(60F)
        findViewById<View>(R.id.rl_content).apply {
            // The content width is the dimension plus 60 dp, passed with the ratios 310/360, 1.0
            // and 240/360 to AppAdapterUtil.
            AppAdapterUtil.adapterWidth(this,
                adapterWidth.toInt(), 310/360F, 1.0F, 240/360F)
        }

        findViewById<View>(R.id.iv_img).apply {
            AppAdapterUtil.adapterTopMargin(this, 50F, 65F)
        }
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.view_bg -> {
                // A background tap dismisses without the click sound played by the buttons.
                dismiss()
            }
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }
            R.id.tv_rate -> {
                MusicUtil.playClick()
                PackageUtils.rateGoogleStore(mContext, mContext.packageName)
                // Reports an event to the ADJUST endpoint after opening the store page and before
                // closing.
                getSdkX().trackEvent(EventEndPoint.ADJUST, "nimjnz", null)
                dismiss()
            }
            R.id.tv_fb -> {
                MusicUtil.playClick()
                // The cast requires the dialog's context to be a FragmentActivity, otherwise it
                // throws ClassCastException.
                AppUtil.rate(mContext as FragmentActivity)
                dismiss()
            }
        }
    }

    override fun show() {
        super.show()
        val paddingTop = ScreenUtils.dip2px(4F).toInt()
        setViewTouchListener(paddingTop, R.id.tv_fb, R.drawable.btn_blue__default, R.drawable.btn_blue__pressed)
        setViewTouchListener(paddingTop, R.id.tv_rate, R.drawable.btn_green_default, R.drawable.btn_green_pressed)
        mLLRoot.visibility = View.INVISIBLE
        // On a repeat show the root is usually already measured, so the entry animation starts
        // here instead of in the layout listener.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {}
        }
    }

    fun showFeedback() {
    }

    fun showRate() {
        // Sets the image and text before show() so the content is in place when the entry
        // animation begins.
        findViewById<AppCompatImageView>(R.id.iv_img).setImageResource(R.drawable.pop_img_1)
        findViewById<AppCompatTextView>(R.id.tv_content).text =
            mContext.getString(R.string.draw_rate_content)
        show()
    }

    companion object {
        fun showRate(fragmentActivity: FragmentActivity) {
            // Records the time before building the dialog, so it is stored even if showing fails
            // later.
            SPConfig.LAST_SHOW_RATE_TIME.value = System.currentTimeMillis()
            IxtafenRateDialog.Builder()
                .setCustomProgress(3)
                .enableJump(true)
                .build(fragmentActivity, fragmentActivity.getString(R.string.ixtafen_id), true)
                .setListener(object : IxtafenRateDialog.OnRateDialogListener {
                    override fun onRate(star: Int) {
                        // Stores the star count the user picked in the rating dialog.
                        SPConfig.IS_DONE_RATE_STAR_SUM.value = star
                    }
                }).show()
        }
    }
}
