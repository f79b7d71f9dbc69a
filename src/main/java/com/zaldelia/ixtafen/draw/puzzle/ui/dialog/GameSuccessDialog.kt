/*
 * Runs the level-complete popup that shows stars, a score and a gold reward, with an optional
 * ad-backed double reward. The show overloads store the star count, gold, double flag and
 * listener. The base show then hides the root and plays the enter animation once the root has a
 * size, either at once or from the layout-change listener set in onInitListener. When the enter
 * fade ends, a Lottie pop plays alongside staggered star scales and a gold count-up. dismiss plays
 * the reverse animation first, and only then closes the dialog and notifies the listener.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.OvershootInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import java.util.Locale

/**
 * 游戏完成时显示的对话框
 */
class GameSuccessDialog(context: Context) : BaseEWDialog(
    context,
    R.layout.dialog_game_success, true
) {

    /**
     * 根布局
     */
    private val mLLRoot by lazy{
        findViewById<View>(R.id.rl_root)
    }

    /**
     * 背景
     */
    private val mViewBg by lazy{
        findViewById<View>(R.id.view_bg)
    }

    /**
     * 中间内容
     */
    private val mLLContent by lazy{
        findViewById<View>(R.id.rl_content)
    }

    /**
     * Lottie view for the pop animation; once its composition is set, its duration also sets how
     * long the first gold count-up runs.
     */
    private val mLaGold by lazy{
        findViewById<LottieAnimationView>(R.id.la)
    }

    /**
     * 按钮点击监听器
     */
    private val mButtonTouchManager by lazy {
        // Collects the ButtonTouchClickListener added in setViewTouchListener and receives every
        // decor-view touch event forwarded in onInitListener.
        ButtonTouchManager()
    }

    /**
     * Called only from the dismiss animation's end callback, after the dialog itself has been
     * dismissed.
     */
    private var mListener: OnGameSuccessDialogListener? = null
    /**
     * 星星数量
     */
    private var mStarCount = 0

    /**
     * 能否领取2倍金币
     */
    private var mCanDouble = false

    /**
     * 总的金币数量
     */
    private var mGold = 0

    /**
     * 是否已经领过
     */
    private var isGet = false

    /**
     * 改变金币显示的数量
     * @param gold 显示数量
     */
    private fun changeGoldView(gold: Int) {
        // Runs on every frame of the gold animator, so the view is looked up again each time; the
        // resource string is formatted with the current count, e.g. 37 mid-animation.
        val goldView = findViewById<AppCompatTextView>(R.id.tv_gold)
        goldView.text = String.format(Locale.getDefault(), mContext.getString(R.string.draw_add_prop),gold)
    }

    /**
     * 获取json 动画
     * @param jsonPath 路径
     * @param cacheStrategy 缓存
     * @param loadEnd 加载完成
     */
    private fun initJsonComposition(
        jsonPath: String,
        cacheStrategy: CacheStrategy,
        loadEnd: (LottieComposition?) -> Unit
    ) {

        // On parse failure, loadEnd gets null so the caller falls back to a 500 ms timing. On
        // success, if the activity is already destroyed, loadEnd is never called and no child
        // animation starts.
        LottieAnimationUtil.parserJsonAnim(mContext,
            cacheStrategy,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserFail(throwable: Throwable?) {
                    loadEnd(null)
                }

                override fun onParserSuccess(compositionMap: Map<String, LottieComposition>) {
                    if (AssertUtil.activityDestroy(mContext)) {
                        return
                    }
                    // getValue throws if the map has no entry for jsonPath rather than passing
                    // null to loadEnd.
                    loadEnd(compositionMap.getValue(jsonPath))
                }
            }, jsonPath)
    }

    /**
     * 观看视频的回调
     * @param adResult 广告的结果
     * @param isInterstitial 是否是插屏广告的回调
     */
    private fun onAdCallback(adResult: AdResult, isInterstitial: Boolean) {
        // A video grants the reward only on REWARD, while an interstitial also counts on COMPLETE.
        if (adResult == AdResult.REWARD ||
            (isInterstitial && adResult == AdResult.COMPLETE)
        ) {
            isGet = true
            // The bonus is mGold times getGoldScale, truncated to Int; with scale 1 and mGold 50
            // it adds 50.
            PropPresenter.addGoldProp((mGold * getGoldScale()).toInt())
            if (isShowing) {
                // Deferred to the content view's queue, and isShowing is checked again because the
                // dialog may have closed before the runnable runs.
                mLLContent.post {
                    if (isShowing) {
                        findViewById<View>(R.id.ll_get_double).visibility = View.GONE
                        // Counts up from the current total to the doubled one, e.g. 50 to 100 over
                        // 1800 ms, after hiding the double button.
                        startGoldTextAnimation(1800,
                            mGold,
                            mGold + (mGold * getGoldScale()).toInt())
                    }
                }
            }
        }
    }

    /**
     * 设置星星显示的数量
     * @param starCount 亮的星星数目
     */
    private fun setStar(
        starCount: Int
    ) {
        //第二颗星显示
        findViewById<AppCompatImageView>(R.id.iv_star_2).setImageResource(
            if (starCount > 1 ) {
                // Star 1 is not changed here. A count of 2 lights star 2 and leaves star 3 dark,
                // while 0 or 1 leaves both dark.
                R.drawable.complete_star_bright_2
            } else {
                R.drawable.complete_star_dark_2
            }
        )

        //第三颗星显示
        findViewById<AppCompatImageView>(R.id.iv_star_3).setImageResource(
            if (starCount > 2) {
                R.drawable.complete_star_bright_3
            } else {
                R.drawable.complete_star_dark_3
            }
        )
    }

    /**
     * 设置按钮的监听，使其动画看起来比较灵动
     * @param canDoublePadding 能领取双倍奖励按钮的需要补充的padding会动画的时候是按钮从下沉到升高
     */
    private fun setViewTouchListener(
        canDoublePadding: Int, viewId: Int,
        defaultRes: Int, pressedRes: Int
    ) {

        val view = findViewById<View>(viewId)

        // The same listener object is set on the view and registered with the manager, so it also
        // sees decor-view touch events.
        val touch = ButtonTouchClickListener(view, canDoublePadding, defaultRes, pressedRes)
        view.setOnTouchListener(touch)
        mButtonTouchManager.addView(touch)
    }

    /**
     * 开始各个动画，在显示动画执行完成后
     */
    fun startAllChildAnimation() {
        //开始加载json 动画
        initJsonComposition(
            "anim/complete_pop.json",
            CacheStrategy.Strong
        ) { composition: LottieComposition? ->
            if (composition != null) {
                // Set before the composition so its image layers load from this assets folder.
                mLaGold.imageAssetsFolder = "anim/complete_pop_images"
                mLaGold.setComposition(composition)
                mLaGold.playAnimation()
                // The composition's duration becomes the length of the gold count-up.
                startChildAnimation(mLaGold.duration)
            } else {
                // Without a composition, the count-up runs for a fixed 500 ms.
                startChildAnimation(500L)
            }
        }
    }


    private fun startAlphaAnimation(viewId: Int, duration: Long) {
        val alpha = AnimationUtils.loadAnimation(mContext,
            R.anim.alpha_enter_anim)
        // The duration from the XML animation is overridden by the caller's value.
        alpha.duration = duration

        findViewById<View>(viewId).startAnimation(alpha)
    }

    /**
     * 显示/隐藏动画
     * @param isShow 是否显示动画
     * @param animationEnd 结束的回调
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        //确保动画的完整性
        if ((mLLRoot.animation != null && !mLLRoot.animation.hasEnded())
            || (mLLContent.animation != null && !mLLContent.animation.hasEnded())
        ) {
            // If the root or the content still has an unfinished animation, the call is dropped
            // and animationEnd never runs. A dismiss during the enter animation is therefore
            // ignored.
            return
        }
        //背景动画给一个透明度改变初始为是否显示 ,时长固定
        val animationSet: Animation = AlphaAnimation(
            if (isShow) 0f else 1f,
            if (isShow) 1f else 0f)

        // The background fade's end drives the callback, and both content animations also last 600
        // ms, so all of them finish together.
        animationSet.duration = 600L
        animationSet.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                animationEnd()
            }
        })
        mViewBg.startAnimation(animationSet)
        if (isShow) {
            // The root is made visible only when showing. When hiding, it stays visible until
            // super.dismiss runs.
            mLLRoot.visibility = View.VISIBLE
            val animation = AnimationUtils.loadAnimation(mContext,
                R.anim.enter_from_top)
            animation.duration = 600L
            // The content springs in on show and anticipates on exit.
            animation.interpolator = SpringInterpolator()
            mLLContent.startAnimation(animation)
        } else {
            val animation = AnimationUtils.loadAnimation(mContext,
                R.anim.exit_from_bottom)
            animation.duration = 600L
            animation.interpolator = AnticipateInterpolator()
            mLLContent.startAnimation(animation)
        }
    }

    /**
     * 开始各个动画的小view 动画，该动画比较灵动
     * @param jsonDuration json 动画的时长
     */
    private fun startChildAnimation(jsonDuration: Long) {
        // Delays are 0, 200 and 500 ms with 300 ms each, so star 3 ends at 800 ms and then reveals
        // the score texts.
        startStarAnimation(R.id.iv_star_1, 300L,
            0
        ) {}
        startStarAnimation(R.id.iv_star_2, 300L,
            2 * 300L / 3
        ) {}
        startStarAnimation(R.id.iv_star_3, 300L,
            2 * 300L / 3 + 300L
        ) {
            findViewById<View>(R.id.tv_score).visibility = View.VISIBLE
            findViewById<View>(R.id.tv_title_score).visibility = View.VISIBLE
        }
        // The double-reward button fades in only when doubling is allowed. Otherwise it is hidden
        // again here as well as in show.
        if (mCanDouble) {
            startAlphaAnimation(R.id.ll_get_double, 300L)
        } else {
            findViewById<View>(R.id.ll_get_double).visibility = View.GONE
        }
        val animationSet = AnimationSet(false)
        animationSet.duration = 300L
        val alpha = AnimationUtils.loadAnimation(mContext,
            R.anim.alpha_enter_anim)
        animationSet.addAnimation(alpha)
        val animation = AnimationUtils.loadAnimation(mContext,
            R.anim.exit_from_bottom)
        // The gold row is made visible before its overshooting slide starts, so it is drawn during
        // the animation.
        animation.interpolator = OvershootInterpolator()
        findViewById<View>(R.id.ll_gold).visibility = View.VISIBLE
        findViewById<View>(R.id.ll_gold).startAnimation(animation)
        // The first count-up always starts at 0 and ends at the base gold.
        startGoldTextAnimation(jsonDuration, 0, mGold)
    }


    private fun startGoldTextAnimation(duration: Long, start: Int, end: Int) {
        val animator = ValueAnimator.ofInt(start, end)
        animator.duration = duration
        // Decelerate makes the number climb fast and then settle, and each update frame rewrites
        // the text through changeGoldView.
        animator.interpolator = DecelerateInterpolator()
        animator.addUpdateListener { animation -> changeGoldView(animation.animatedValue as Int) }
        animator.start()
    }

    /**
     * 星星的缩放动画
     * @param viewId 要执行动画的view
     * @param duration 动画执行的总时长
     * @param delay 延迟开始的时长
     * @param animationEnd 动画结束回调
     */
    private fun startStarAnimation(
        viewId: Int,
        duration: Long,
        delay: Long, animationEnd: () -> Unit
    ) {

        //初始化动画
        val scaleAnimation = AnimationUtils.loadAnimation(mContext,
            R.anim.scale_enter_anim)
        scaleAnimation.duration = duration
        scaleAnimation.interpolator = OvershootInterpolator()
        scaleAnimation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                // The end callback runs only if the delayed start actually happened.
                animationEnd()
            }
        })

        val view = findViewById<View>(viewId)

        // isShowing is checked when the delay expires. If the dialog has closed by then, the star
        // does not animate and its end callback never fires.
        view.postDelayed({
            if (isShowing) {
                view.startAnimation(scaleAnimation)
            }
        }, delay)
    }

    /**
     * 看激励视屏
     */
    private fun watchVideo() {

        // A video is preferred and an interstitial is the fallback. If neither is available
        // nothing happens, and isGet stays false so the button can be tapped again.
        if (ads.hasAd(AdType.VIDEO)) {
            ads.showAd(AdType.VIDEO) { adResult ->
                onAdCallback(adResult,
                    false
                )
            }
        } else if (ads.hasAd(AdType.INTERSTITIAL)) {
            //播放插屏广告
            ads.showAd(AdType.INTERSTITIAL) { adResult ->
                onAdCallback(adResult,
                    true
                )
            }
        }
    }

    /**
     * The real dismissal and the listener call happen in the hide animation's end callback, in
     * that order.
     */
    override fun dismiss() {
        startAnimation(false) {
            super@GameSuccessDialog.dismiss()
            mListener?.onSuccessDialogDismiss()
        }
    }

    /**
     * 设置各个控件监听
     */
    override fun onInitListener() {
        super.onInitListener()
        // Every touch is forwarded to the manager, and returning false lets the event continue to
        // child views.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }
        addClickListener(R.id.rl_root, R.id.rl_content,
            R.id.ll_get_double, R.id.view_bg, R.id.iv_close
        )

        // Covers the case where show ran before the root was measured. The enter animation starts
        // on the first layout that gives the root a nonzero size, and then the listener removes
        // itself.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                //确保root 为view 的测量完成
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    // If show already started the enter animation, the running-animation check in
                    // startAnimation skips this call.
                    startAnimation(true) {
                        startAllChildAnimation()
                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * 设置初始位置
     */
    override fun onInitView() {
        super.onInitView()
        // The maximum content width is the dimension resource plus 60 dp converted to pixels.
        val maxWidth =
            (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350) + ScreenUtils.dip2px(60f)).toInt()

        AppAdapterUtil.adapterWidth(findViewById<View>(R.id.rl_content), maxWidth, 0.8611111f, 1f, 0.6666667f)
        // Posted so that ll_star has been laid out; the Lottie view's top margin becomes half the
        // star row's height.
        window?.decorView?.post {
            val starView = findViewById<View>(R.id.ll_star)

            val la = findViewById<View>(R.id.la)
            AppAdapterUtil.adapterTopMargin(la, starView.height / 2f)

            AppAdapterUtil.adapterSize(la, 0.8611111f, 1f, 0.6666667f, 0.478125f, 1f,
                0.75f)
        }
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            // A background tap closes the dialog only when there is no double offer.
            R.id.view_bg -> if (!mCanDouble) {
                dismiss()
            }
            R.id.iv_close -> {
                dismiss()
            }
            // Once the reward has been granted, further taps start no ad.
            R.id.ll_get_double -> if (!isGet) {
                watchVideo()
            }
            else -> {}
        }
    }

    /**
     * 显示本对话框
     * @param score 总分数
     * @param starCount 星星的数量
     * @param gold 金币的数量
     * @param canDouble 能否翻倍
     * @param listener 设置监听
     */
    fun show(
        score: Int,
        starCount: Int, gold: Int, canDouble: Boolean,
        listener: OnGameSuccessDialogListener
    ) {
        // The score is written after show, but its text stays hidden until star 3's animation
        // ends.
        show(starCount, gold, canDouble, listener)
        findViewById<AppCompatTextView>(R.id.tv_score).text = score.toString()
    }

    /**
     * 显示本对话框
     * @param starCount 星星的数量
     * @param gold 金币的数量
     * @param canDouble 能否翻倍
     * @param listener 设置监听
     */
    fun show(
        starCount: Int,
        gold: Int,
        canDouble: Boolean,
        listener: OnGameSuccessDialogListener
    ) {
        mListener = listener
        mStarCount = starCount
        mCanDouble = canDouble
        mGold = gold
        setStar(mStarCount)
        // The button is hidden before show so it never appears when doubling is unavailable.
        if (!mCanDouble) {
            findViewById<View>(R.id.ll_get_double).visibility = View.GONE
        }
        show()
    }

    override fun show() {
        super.show()
        // Resets the text to 0 on each show before the count-up begins.
        changeGoldView(0)
        setViewTouchListener(
            ScreenUtils.dip2px(4f).toInt(), R.id.ll_get_double, R.drawable.btn_green_default,
            R.drawable.btn_green_pressed
        )
        // Stays invisible until startAnimation(true) makes it visible. If the root is not measured
        // yet, the layout listener starts it later.
        mLLRoot.visibility = View.INVISIBLE
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
                startAllChildAnimation()
            }
        }
    }

    /**
     * 金币翻倍的比例
     * @return 翻倍的比例
     */
    private fun getGoldScale(): Float {
        // A scale of 1 makes the bonus equal the base gold, so the final shown total is twice
        // mGold.
        return 1f
    }
}
