/*
 * A level-complete dialog that counts up the score, reveals each non-zero gold source in a
 * staggered sequence, then pops in the total gold and an optional button to double it through an
 * ad. show(...) stores the amounts and sets each row to INVISIBLE (to be animated) or GONE
 * (skipped). The entry animation starts once the root has a size, and its end triggers
 * startAllChildAnimation, which schedules every row on the decor view with growing delays.
 * dismiss() plays the exit animation first and only then closes the dialog and notifies the
 * listener. Delayed steps re-check isShowing because they can run after the dialog has closed.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.ScaleAnimation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView

import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.constant.AdjustConstant
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.animation.XRotateAnimation
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import com.zaldelia.utils.imp.AnimatorImp

import java.util.Locale

/**
 * 关卡结束弹窗
 */
class GameSuccessDialog2(context: Context) : BaseEWDialog(context, R.layout.dialog_game_success_2, true) {

    /**
     * Lazily looked up, so these are only valid after the content view exists; the layout listener
     * and show() read their width and height to decide when the entry animation may start.
     */
    private val mLLRoot: View by lazy { findViewById(R.id.rl_root) }
    private val mViewBg: View by lazy { findViewById(R.id.view_bg) }
    private val mLLContent: View by lazy { findViewById(R.id.rl_content) }
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    /**
     * Total reward, the sum of the four gold sources set in show(); zero switches the dialog to
     * the max-score layout instead of the gold layout.
     */
    private var mGold = 0
    private var mPassGold = 0
    private var mComboGold = 0
    private var mWordGold = 0
    private var mNewGold = 0

    private var mScore = 0
    private var mWordScore = 0
    private var mListener: OnGameSuccessDialogListener? = null
    private var mCanDouble = false

    /**
     * Set once an ad reward is granted, so a later tap on the double button no longer starts
     * another ad.
     */
    private var isGet = false

    /**
     * Formats the amount through the draw_add_prop string with the default locale; the number
     * animations call this on every frame.
     */
    private fun changeGoldView(viewId: Int, gold: Int) {
        val view = findViewById<AppCompatTextView>(viewId)
        val value = String.format(Locale.getDefault(), mContext.getString(R.string.draw_add_prop), gold)
        view.text = value
    }

    /**
     * A rewarded video counts only on REWARD, an interstitial also on COMPLETE; any other result
     * grants nothing. The bonus is mGold times getGoldScale(), which is 1, so with mGold = 30 the
     * player gets 30 more gold and the label counts from 30 to 60 over 1800 ms.
     */
    private fun onAdCallback(adResult: AdResult, isInterstitial: Boolean) {
        if (adResult == AdResult.REWARD || isInterstitial && adResult == AdResult.COMPLETE) {
            isGet = true
            PropPresenter.addGoldProp((mGold * getGoldScale()).toInt())

            AdjustConstant.adjustRewardeDoubleGold()

            // The ad callback can arrive after the dialog closed; isShowing is checked again
            // inside post because the posted block runs later still.
            if (isShowing) {
                mLLContent.post {
                    if (isShowing) {
                        findViewById<View>(R.id.ll_get_double).visibility = View.GONE

                        startNumberAnimation(
                            R.id.tv_gold, 600L * 3, mGold, mGold + (mGold * getGoldScale()).toInt()
                        )
                    }
                }
            }
        }
    }

    private fun setTopTitle(@StringRes stringId: Int) {
        findViewById<AppCompatTextView>(R.id.tv_title).text = mContext.getString(stringId)
    }

    /**
     * The listener is also registered with mButtonTouchManager, which receives every decor-view
     * touch from onInitListener.
     */
    private fun setViewTouchListener(offsetY: Int, viewId: Int, @DrawableRes defaultId: Int, @DrawableRes pressId: Int) {
        val v = findViewById<View>(viewId)!!
        val listener = ButtonTouchClickListener(v, offsetY, defaultId, pressId)
        v.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    /**
     * 动画结束→开始所有子控件动画
     */
    private fun startAllChildAnimation() {
        // INVISIBLE here means show() chose the zero-gold layout; when gold exists this row is
        // GONE and is not animated.
        if (findViewById<View>(R.id.ll_my_max_score).visibility == View.INVISIBLE) {
            startAlphaAnimation(R.id.ll_my_max_score, 500, 0, false) {}
        }

        if (mGold > 0) {
            // Each row present adds 250 ms, so rows overlap by half their 500 ms fade. With all
            // four sources the rows start at 0, 250, 500 and 750 ms. The total then starts at 1000
            // + 187 = 1187 ms (1500/4/2 in integer division) and the double button at 1437 ms.
            // Rows whose amount is zero are skipped without adding delay.
            var delay: Long = 0
            if (mWordGold > 0) {
                startAlphaAnimation(R.id.rl_info_4, 500, delay, true) {
                    startNumberAnimation(R.id.tv_gold_4, 500, 0, mWordGold)
                }
                delay += 500 / 2
            }
            if (mNewGold > 0) {
                startAlphaAnimation(R.id.rl_info_3, 500, delay, true) {
                    startNumberAnimation(R.id.tv_gold_3, 500, 0, mNewGold)
                }
                delay += 500 / 2
            }
            if (mPassGold > 0) {
                startAlphaAnimation(
                    R.id.rl_info_pass_game,
                    500,
                    delay,
                    true
                ) {
                    startNumberAnimation(R.id.tv_gold_1, 500, 0, mPassGold)
                }
                delay += 500 / 2
            }
            if (mComboGold > 0) {
                startAlphaAnimation(R.id.rl_info_2, 500, delay, true) {
                    startNumberAnimation(R.id.tv_gold_2, 500, 0, mComboGold)
                }
                delay += 500 / 2
            }

            delay += 3 * 500 / 4 / 2
            startCountGoldAnimation(500, delay) {}

            delay += 500 / 2
            // Only fades in when show() made the button INVISIBLE, that is, doubling is allowed
            // and a video ad was available; GONE stays hidden.
            if (findViewById<View>(R.id.ll_get_double).visibility == View.INVISIBLE) {
                startAlphaAnimation(R.id.ll_get_double, 500, delay, false) {}
            }
        }
    }

    /**
     * 开始执行动画
     *
     * @param viewId       View Id
     * @param duration     时长
     * @param offsetStart  延时多长时间
     * @param needRotate   是否叠加翻转动画
     * @param animationEnd 动画执行结束时回调
     */
    private fun startAlphaAnimation(viewId: Int, duration: Long, offsetStart: Long, needRotate: Boolean, animationEnd: () -> Unit) {
        // Delays are posted on the decor view, so the start time counts from this call, not from
        // the end of earlier rows; the isShowing check drops steps that fire after dismissal.
        window?.decorView?.postDelayed({
            if (isShowing) {
                // AnimationSet(true) makes the optional rotation and the alpha enter animation
                // share one interpolator, and the duration set below overrides that of each child.
                val animationSet = AnimationSet(true)
                if (needRotate) {
                    animationSet.addAnimation(XRotateAnimation(-270f, -90f))
                }
                animationSet.addAnimation(AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim))
                animationSet.duration = duration
                animationSet.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        animationEnd()
                    }
                })
                findViewById<View>(viewId).apply {
                    visibility = View.VISIBLE
                    startAnimation(animationSet)
                }
            }
        }, offsetStart)
    }

    /**
     * 弹窗整体进场/出场动画
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // Returns without calling animationEnd while an entry or exit animation is still running,
        // so overlapping triggers cannot start a second one; a dismiss during the entry animation
        // is therefore ignored.
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded()) {
            return
        }
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }

        // Fades the background in (0→1) or out (1→0). Only this animation carries the end
        // callback, and it lasts as long as the 600 ms content animation.
        val value = AlphaAnimation(if (isShow) 0f else 1f, if (!isShow) 0f else 1f)
        value.duration = 600
        value.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                animationEnd()
            }
        })
        mViewBg.startAnimation(value)

        if (isShow) {
            // The root stays INVISIBLE from show() until here, so nothing is seen before the entry
            // animation begins.
            mLLRoot.visibility = View.VISIBLE

            val value2 = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
            value2.duration = 600
            value2.interpolator = SpringInterpolator(0f)
            mLLContent.startAnimation(value2)

            findViewById<AppCompatTextView>(R.id.tv_title_score).apply {
                visibility = View.VISIBLE
                // The score counts from 0 to mScore over 800 ms while the content slides in,
                // independent of the gold sequence.
                startScoreAnimation(R.id.tv_title_score, 800, 0, mScore) { }
            }
        } else {
            val value2 = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            value2.duration = 600
            value2.interpolator = AnticipateInterpolator()
            mLLContent.startAnimation(value2)
        }
    }

    private fun startCountGoldAnimation(duration: Long, offsetStart: Long, animationEnd: () -> Unit) {
        window?.decorView?.postDelayed({
            if (isShowing) {
                // Alpha runs on a ValueAnimator while a view Animation scales the same view; both
                // use the same duration so they finish together.
                val animator = ValueAnimator.ofFloat(0f, 1f)
                animator.duration = duration
                animator.addUpdateListener {
                    findViewById<View>(R.id.ll_gold).alpha = it.animatedValue as Float
                }

                val animationSet = AnimationSet(false)
                // Scales from half size to full around the view's centre, with a strong overshoot
                // for a pop effect.
                val scaleAnimation = ScaleAnimation(
                    0.5f, 1f,
                    0.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
                )
                scaleAnimation.interpolator = OvershootInterpolator(10f)
                animationSet.addAnimation(scaleAnimation)
                animationSet.duration = duration
                animationSet.setAnimationListener(object : AnimationListenerImp {
                    override fun onAnimationEnd(animation: Animation?) {
                        super.onAnimationEnd(animation)
                        animationEnd()
                    }
                })

                // The total text is set to the full amount and alpha to 0 before the view becomes
                // VISIBLE, so neither a stale value nor a full-opacity frame shows first.
                changeGoldView(R.id.tv_gold, mGold)
                findViewById<View>(R.id.ll_gold).apply {
                    alpha = 0f
                    visibility = View.VISIBLE
                    startAnimation(animationSet)
                }

                animator.start()
            }
        }, offsetStart)
    }

    /**
     * Counts linearly from begin to end and writes each value through changeGoldView; there is no
     * end callback.
     */
    private fun startNumberAnimation(tvViewId: Int, duration: Long, begin: Int, end: Int) {
        val value = ValueAnimator.ofInt(begin, end)
        value.duration = duration
        value.interpolator = LinearInterpolator()
        value.addUpdateListener {
            changeGoldView(tvViewId, it.animatedValue as Int)
        }
        value.start()
    }

    private fun startScoreAnimation(tvViewId: Int, duration: Long, start: Int, end: Int, animationEnd: () -> Unit) {
        val value = ValueAnimator.ofInt(start, end)
        value.duration = duration
        value.interpolator = AccelerateDecelerateInterpolator()
        value.addUpdateListener {
            findViewById<AppCompatTextView>(tvViewId).text = (it.animatedValue as Int).toString()
        }
        value.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                animationEnd()
            }
        })
        value.start()
    }

    /**
     * Prefers a rewarded video and falls back to an interstitial; when neither is loaded, the tap
     * does nothing.
     */
    private fun watchVideo() {
        if (ads.hasAd(AdType.VIDEO)) {
            ads.showAd(AdType.VIDEO) { onAdCallback(it, false) }
        } else if (ads.hasAd(AdType.INTERSTITIAL)) {
            ads.showAd(AdType.INTERSTITIAL) { onAdCallback(it, true) }
        }
    }

    /**
     * The real dismiss and the listener call wait for the exit animation; if an animation is still
     * running, startAnimation returns early and neither happens.
     */
    override fun dismiss() {
        startAnimation(false) {
            super.dismiss()
            mListener?.onSuccessDialogDismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // Every touch on the decor view is forwarded to the button manager; returning false leaves
        // the event unconsumed so normal clicks still work.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            return@setOnTouchListener false
        }

        addClickListener(R.id.rl_root, R.id.rl_content, R.id.ll_get_double, R.id.view_bg, R.id.iv_close)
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
                // Layout can report a zero-sized root; the entry animation waits for a real size,
                // then the listener removes itself so this path runs only once.
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {
                        startAllChildAnimation()
                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()

        // The content width is a dimension resource plus 60 dp, converted to an Int before it is
        // passed to the width adapter.
        val contentWidth = ((mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350)) + ScreenUtils.dip2px(60f)).toInt()
        AppAdapterUtil.adapterWidth(findViewById(R.id.rl_content), contentWidth, 0.8611111f, 1f, 0.75f)

        // The title's height is known only after layout, so the top margins are set in a post; the
        // centre and child content are pushed down by half the title's height.
        window?.decorView?.post {
            val view = findViewById<View>(R.id.tv_title)
            AppAdapterUtil.adapterTopMargin(findViewById(R.id.ll_center), view.height / 2f)
            AppAdapterUtil.adapterTopMargin(findViewById(R.id.rl_child_content), view.height / 2f)
        }
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.view_bg -> {
                // A tap on the background closes the dialog only when doubling is not offered, so
                // it cannot be skipped by accident.
                if (!mCanDouble) dismiss()
            }
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }
            R.id.ll_get_double -> {
                MusicUtil.playClick()
                if (!isGet) {
                    watchVideo()
                }
            }
        }
    }

    /**
     * Must be used instead of the plain show() so that the amounts and visibilities are set before
     * the animations read them.
     */
    fun show(
        score: Int,
        myMaxScore: Int,
        wordScore: Int,
        passGold: Int,
        comboGold: Int,
        wordGold: Int,
        newGold: Int,
        canDouble: Boolean,
        listener: OnGameSuccessDialogListener
    ) {
        mListener = listener

        mWordScore = wordScore
        mScore = score
        mCanDouble = canDouble

        mPassGold = passGold
        mComboGold = comboGold
        mWordGold = wordGold
        mNewGold = newGold

        // For example pass 10, combo 5, word 0 and new 20 gives mGold = 35; the word row becomes
        // GONE and the title uses the perfect text because mNewGold > 0.
        mGold = passGold + comboGold + wordGold + newGold

        findViewById<AppCompatTextView>(R.id.tv_title_score).visibility = View.INVISIBLE
        // INVISIBLE keeps the row's layout space and marks it for a later fade-in; GONE removes
        // rows whose amount is zero.
        findViewById<View>(R.id.rl_info_4).visibility = if (mWordGold > 0) View.INVISIBLE else View.GONE
        findViewById<View>(R.id.rl_info_3).visibility = if (mNewGold > 0) View.INVISIBLE else View.GONE
        findViewById<View>(R.id.rl_info_pass_game).visibility = if (mPassGold > 0) View.INVISIBLE else View.GONE
        findViewById<View>(R.id.rl_info_2).visibility = if (mComboGold > 0) View.INVISIBLE else View.GONE

        findViewById<View>(R.id.tv_title).setBackgroundResource(R.drawable.complete_img_1)
        setTopTitle(if (mNewGold > 0) R.string.draw_title_perfect else R.string.draw_title_good)

        if (mGold == 0) {
            findViewById<View>(R.id.ll_gold).visibility = View.GONE

            findViewById<View>(R.id.ll_my_max_score).visibility = View.INVISIBLE
            findViewById<AppCompatTextView>(R.id.tv_my_max_score).text = myMaxScore.toString()
        } else {
            findViewById<View>(R.id.ll_gold).visibility = View.INVISIBLE

            findViewById<View>(R.id.ll_my_max_score).visibility = View.GONE
        }
        // The button is offered only for a video ad, although watchVideo can still fall back to an
        // interstitial if the video is gone by the time of the tap.
        findViewById<View>(R.id.ll_get_double).visibility = if (mCanDouble && ads.hasAd(AdType.VIDEO)) View.INVISIBLE else View.GONE

        show()
    }

    override fun show() {
        super.show()
        // Resets the total label to zero before any animation can show it.
        changeGoldView(R.id.tv_gold, 0)

        setViewTouchListener(ScreenUtils.dip2px(4f).toInt(), R.id.ll_get_double, R.drawable.btn_green_default, R.drawable.btn_green_pressed)

        mLLRoot.visibility = View.INVISIBLE
        // When the root already has a size from an earlier layout, the entry animation starts
        // here; otherwise the layout listener from onInitListener starts it.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
                startAllChildAnimation()
            }
        }
    }

    /**
     * The multiplier for the ad bonus, applied both to the gold granted and to the animated target
     * in onAdCallback.
     */
    private fun getGoldScale(): Float {
        return 1f
    }
}
