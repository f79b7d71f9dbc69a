/*
 * Runs one round of a path-filling puzzle. It reads the level from the launch intent, binds it to
 * a GamePathPresenter and redraws the step counter, score, combo banner, prop badges and finish
 * screen as that presenter calls back. A round begins in onInitView, or in onActivityResult after
 * the tutorial returns RESULT_OK. startGame leads to restartGame, which shows the loading overlay
 * and asks the control presenter to build the board; onInitResult then hides the loading, brings
 * in the play bars and sets isStartTimeDown, which gates props and pausing. onPlayComplete either
 * pays out gold and shows the finish screen, or offers extra steps through AddStepDialog and then
 * GameFailDialog. The flags isTutorial, isClickGame and isStartTimeDown, together with the pending
 * combo bonus, decide which taps, back presses and animations take effect at any moment.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.Manifest
import android.animation.Animator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.AnimationUtils
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import android.view.animation.OvershootInterpolator
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.getAds
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.listener.OnTouchChangeListener
import com.zaldelia.ixtafen.draw.puzzle.presenter.GamePathPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.GamePresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.MainPresenter
import com.zaldelia.ixtafen.draw.puzzle.presenter.OnGamePathPresenterListener
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.AddStepDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameFailDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GamePauseDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnAddStepDialogListener
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnGameFailDialogListener
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnGamePauseDialogListener
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnPropDialogListener
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.PropDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.view.ComboTextView
import com.zaldelia.ixtafen.draw.puzzle.util.AdUtils
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.EWPathUtil
import com.zaldelia.ixtafen.draw.puzzle.util.GlideDPUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MainUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.ixtafen.draw.puzzle.util.VibratorUtils
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.CopyUtils
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.PermissionUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ShareUtil
import com.zaldelia.utils.SystemResSaveUtil
import com.zaldelia.utils.ViewUtil
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.bitmap.Pixel
import com.zaldelia.utils.imp.AnimatorImp

import java.util.Locale
import java.util.UUID

/**
 * 填色
 */
class DrawPuzzlePathActivity : BaseDefaultActivity(),
    OnGamePauseDialogListener ,OnPropDialogListener,
    OnGamePathPresenterListener , OnAddStepDialogListener, OnGameFailDialogListener {

    /**
     * Keys for the launch intent extras. open writes them and onInitView reads them back, so both
     * sides must use the same key for each value.
     */
    companion object {
        private const val KEY_WORD_SCORE = "word_score"
        private const val KEY_SCORE = "score"
        private const val KEY_IS_PLAY = "is_play"
        private const val KEY_COLOR_TYPE = "color_type"
        private const val KEY_CARD_NAME = "card_name"
        private const val KEY_IMAGE_PATH = "path"
        private const val KEY_PREVIEW_IMAGE_PATH = "preview_path"
        private const val KEY_ROL = "rol"
        private const val KEY_DIFF_TYPE = "diffType"
        private const val KEY_GAME_LEVEL = "game_level"
        private const val KEY_LEVEL_TYPE = "level_type"
        private const val KEY_GAME_KEY = "game_key"
        /**
         * Request code used by both storage-permission branches of checkPermission and matched
         * again in onRequestPermissionsResult.
         */
        private const val PERMISSION_CODE = 1000

        /**
         * Selectors for refreshPropView. ALL redraws every prop badge and the others redraw one
         * each; onPropChange maps PropDialog types onto these values.
         */
        private const val REFRESH_PROP_VIEW_TYPE_ALL = 1
        private const val REFRESH_PROP_VIEW_TYPE_WAND = 2
        private const val REFRESH_PROP_VIEW_TYPE_GUN = 3
        private const val REFRESH_PROP_VIEW_TYPE_TIME = 4
        private const val REFRESH_PROP_VIEW_TYPE_CLEAR = 5

        /**
         * Request code for TutorialActivity. Only a RESULT_OK result carrying this code makes
         * onActivityResult start the game.
         */
        private const val REQUEST_TUTORIAL_ACTIVITY_CODE = 2000

        /**
         * Packs every level argument into extras and starts this activity. The four String
         * parameters are non-null here, which matters because onInitView reads them back with !!.
         * The numeric defaults there (colour type 1, diff type 0, rol 5, level type 1) only apply
         * if an extra is missing.
         */
        fun open(
            context: Context, colorType: Int, diffType: Int, levelType: Int,
            key: String, level: Int, rol: Int, svgPath: String, previewPath: String,
            cardName: String, isPlay: Boolean, score: Int, wordScore: Int
        ) {
            val intent = Intent(context, DrawPuzzlePathActivity::class.java)
            intent.putExtra(KEY_DIFF_TYPE, diffType)
            intent.putExtra(KEY_LEVEL_TYPE, levelType)
            intent.putExtra(KEY_GAME_KEY, key)
            intent.putExtra(KEY_ROL, rol)
            intent.putExtra(KEY_GAME_LEVEL, level)
            intent.putExtra(KEY_IMAGE_PATH, svgPath)
            intent.putExtra(KEY_PREVIEW_IMAGE_PATH, previewPath)
            intent.putExtra(KEY_CARD_NAME, cardName)
            intent.putExtra(KEY_COLOR_TYPE, colorType)
            intent.putExtra(KEY_IS_PLAY, isPlay)
            intent.putExtra(KEY_SCORE, score)
            intent.putExtra(KEY_WORD_SCORE, wordScore)
            context.startActivity(intent)
        }
    }

    /**
     * Mirrors whether the step-tutorial overlay is up. While it is true, changeBannerAdState will
     * not show the banner.
     */
    private var isStepTutorial = false
    /**
     * Blocks repeated finish-screen actions. iv_restart and closeOnShare set it, and onInitResult
     * clears it once a new board is ready, so a double tap cannot start two restarts or close
     * twice.
     */
    private var isClickGame = false
    /**
     * True while a tutorial is active, either the TutorialActivity launch or the scale-gesture
     * demo. It swallows back presses and blocks the banner. The next touch in dispatchTouchEvent
     * clears it and hides the scale demo.
     */
    private var isTutorial = false


    /**
     * Open-play flag. It is set in reallyStartGame and cleared by restartGame, a successful
     * onPlayComplete and onAddStepDialogDismiss. Every prop button and the pause button return
     * early while it is false, and onBackPressed uses it to choose between pausing and leaving.
     */
    private var isStartTimeDown = false

    /**
     * Score currently shown in tv_cur_integral. addIntegralAnimation moves it and onInitResult
     * resets it to 0. On success the text is replaced with the presenter's getCurScoreCount, so
     * this value is only the on-screen count.
     */
    private var mShowIntegralCount = 0
    /**
     * Combo bonus gathered during the current streak but not yet added to the shown score. It is
     * flushed through addIntegralAnimation when the combo banner finishes fading out, in
     * onPlayComplete and in onResume. It is set back to 0 each time so a bonus is counted once.
     */
    internal var mShowComboScoreCount = 0
    /**
     * The combo banner's current fade animator. ValueAnimator.cancel reports onAnimationEnd, and
     * here that would start the next fade or add the bonus. clearComboAnimation and
     * showCompleteCountTip therefore strip its listeners before cancelling.
     */
    private var mComboValueAnimation: ValueAnimator? = null

    /**
     * Created on first use with this activity as its listener. It carries the level data bound in
     * onInitView, the remaining steps, the armed prop state and the controlPresenter that drives
     * the board view.
     */
    internal val mGamePathPresenter by lazy {
        GamePathPresenter(this)
    }

    /**
     * Lets startGame call initControl just once; every later round goes straight to restartGame.
     */
    private var mIsFirstGame = true

    /**
     * The combo banner root and its text view are resolved on first use and then reused by every
     * combo update and by clearComboAnimation.
     */
    private val mLlComboRoot: View by lazy {
        findViewById<View>(R.id.ll_combo_root)
    }
    private val mTvCombo: ComboTextView by lazy {
        findViewById(R.id.tv_combo)
    }

    /**
     * Alpha animator of the latest startPropMinAnimation. It is cancelled when a new one starts so
     * an older fade stops writing alpha.
     */
    private var mValueAnimation: ValueAnimator? = null

    /**
     * Set only by closeOnShare. onDestroy then asks the presenter for the close animation instead
     * of destroying it and signalling an ad.
     */
    private var mIsShowCloseAnimation = false

    /**
     * Counts the shown score by num over 500 ms. With a single value, ValueAnimator.ofInt runs
     * from 0 to num, and each frame adds only the change since the previous frame, so overlapping
     * calls add up instead of overwriting each other. Example: num 30 with frames at 10, 25 and 30
     * adds 10, then 15, then 5.
     */
    fun addIntegralAnimation(num: Int) {
        val addIntegralNum = ValueAnimator.ofInt(num)
        addIntegralNum.duration = 500
        var lastNum = 0
        addIntegralNum.addUpdateListener {
            val newNum = it.animatedValue as Int
            val addNum = newNum - lastNum
            lastNum = newNum
            // A negative num lowers the count; a step that would go below zero pins the shown
            // score at 0 instead.
            if (mShowIntegralCount + addNum < 0) {
                mShowIntegralCount = 0
            } else {
                mShowIntegralCount += addNum
            }
            refreshIntegralView()
        }
        addIntegralNum.start()
    }

    private fun refreshIntegralView() {
        findViewById<AppCompatTextView>(R.id.tv_cur_integral).text = mShowIntegralCount.toString()
    }

    /**
     * Leaves any armed prop mode: the presenter state goes back to PROP_TYPE_NO and the control
     * presenter cancels its item. It does nothing when no prop is armed, so the prop buttons call
     * it first on every tap.
     */
    private fun cancelPropState() {
        if (mGamePathPresenter.propState != GamePresenter.PROP_TYPE_NO) {
            mGamePathPresenter.setUsePropState(GamePresenter.PROP_TYPE_NO)
            mGamePathPresenter.controlPresenter.cancelItem()
        }
    }

    /**
     * The show path waits 1800 ms, then checks the activity is still alive, sizes the banner bar
     * and shows the banner. It only runs when AdUtils allows a banner and neither tutorial flag is
     * set. Every other call collapses the bar and hides the banner at once.
     */
    private fun changeBannerAdState(show: Boolean) {
        if (show && AdUtils.isShowBanner() && !isStepTutorial && !isTutorial) {
            window?.decorView?.postDelayed({
                if (AssertUtil.activityDestroy(mContext)) {
                    return@postDelayed
                }
                AdUtils.initADBarHeight(findViewById(R.id.llc_banner), true)
                getAds().showAd(AdType.BANNER)
            }, 1800)
        } else {
            AdUtils.initADBarHeight(findViewById(R.id.llc_banner), false)
            getAds().hideBanner()
        }
    }

    /**
     * Shows or hides the shared mask rl_mask_tut with a looping loading animation. The work is
     * queued through AppUtil.delayRunnable with a 0 delay rather than run inline. Hiding also
     * hides tv_loading and stops the Lottie view.
     */
    private fun changeLoadingState(show: Boolean) {
        AppUtil.delayRunnable(window, 0) {
            val loadingView = findViewById<View>(R.id.rl_mask_tut)
            loadingView.visibility = if (show) View.VISIBLE else View.GONE

            val loLoading: LottieAnimationView = findViewById(R.id.lo_scale)

            if (show) {
                loLoading.visibility = View.VISIBLE
                loadingView.setBackgroundColor(Color.TRANSPARENT)
                // An empty click listener makes the transparent mask take taps, so the board
                // underneath cannot be played while loading.
                loadingView.setOnClickListener { }

                // The composition is parsed asynchronously. On failure the callback gets null, and
                // the mask stays visible without any animation.
                initJsonComposition(
                    "anim/loading.json",
                    CacheStrategy.Weak
                ) {
                    if (it != null) {
                        loLoading.setComposition(it)
                        loLoading.imageAssetsFolder = "anim/images/"
                        // A repeat count of -1 is Lottie's infinite value, so the animation loops
                        // until the hide branch cancels it.
                        loLoading.repeatCount = -1
                        loLoading.playAnimation()
                    }
                }
            } else {
                findViewById<View>(R.id.tv_loading).visibility = View.GONE
                loLoading.visibility = View.GONE
                loLoading.cancelAnimation()
            }
        }
    }

    /**
     * Draws a prop badge from a count. Above 0 it shows the number in black on the 759ecc
     * background. At 0 or below it shows the draw_add text in color_2CAE4B on the 2cae4b
     * background.
     */
    private fun changePropCountView(textViewId: Int, count: Int) {
        findViewById<AppCompatTextView>(textViewId).setBackgroundResource(
            if (count > 0) R.drawable.bg_759ecc_radius else R.drawable.bg_2cae4b_radius
        )
        findViewById<AppCompatTextView>(textViewId).text = if (count > 0) {
            count.toString()
        } else {
            getString(R.string.draw_add)
        }
        findViewById<AppCompatTextView>(textViewId).setTextColor(
            if (count > 0) {
                Color.BLACK
            } else {
                ContextCompat.getColor(mContext, R.color.color_2CAE4B)
            }
        )
    }

    /**
     * Runs the scale-gesture demo on the same mask as the loading overlay. Showing loops
     * tut_scale.json; 1500 ms after it loads, the mask is dimmed with color_66000000 and showEnd
     * is called. Hiding removes every runnable that startGameContentScale posted, cancels the
     * control presenter's scale animation and stops the Lottie view; showEnd is not used in that
     * branch.
     */
    private fun changeScaleTutorial(show: Boolean, showEnd: () -> Unit) {
        val loadingView = findViewById<View>(R.id.rl_mask_tut)
        loadingView.visibility = if (show) View.VISIBLE else View.GONE

        val loLoading: LottieAnimationView = findViewById(R.id.lo_scale)

        if (show) {
            loLoading.visibility = View.VISIBLE
            loadingView.setOnClickListener { }
            loadingView.setBackgroundColor(Color.TRANSPARENT)

            initJsonComposition(
                "anim/tut_scale.json",
                CacheStrategy.Weak
            ) { t ->
                if (t == null) {
                    // If parsing fails, the mask stays up without animation and showEnd is never
                    // called from here.
                    return@initJsonComposition
                }
                loLoading.imageAssetsFolder = "anim/images/"
                loLoading.repeatCount = -1
                loLoading.setComposition(t)
                loLoading.playAnimation()
                loLoading.postDelayed({
                    if (AssertUtil.activityDestroy(mContext)) {
                        return@postDelayed
                    }
                    loadingView.setBackgroundColor(
                        ContextCompat.getColor(mContext, R.color.color_66000000)
                    )
                    showEnd.invoke()
                }, 1500)
            }
        } else {
            // Posted content-scale callbacks are removed from the decor view so they cannot fire
            // after the demo is gone.
            for (mTutScaleRunnable in mTutScaleRunnableList) {
                window?.decorView?.removeCallbacks(mTutScaleRunnable)
            }
            mGamePathPresenter.controlPresenter.cancelScaleAnimation()
            loLoading.cancelAnimation()
            loLoading.visibility = View.GONE
        }
    }

    /**
     * Shows or hides the step tutorial. The mask dims the screen. Copies of the time prop
     * (rl_mask_time_root) and of the step counter (ll_tut_left) are placed exactly over the real
     * views using their on-screen boxes, and two tip bubbles with orange-highlighted words are
     * placed beside them. Tapping the mask or the time copy hides it again. The hide branch only
     * hides these pieces, because the mask is turned GONE at the top.
     */
    private fun changeStepTutorial(show: Boolean) {
        isStepTutorial = show
        //蒙板
        val loadingView = findViewById<View>(R.id.rl_mask_tut)
        loadingView.visibility = if (show) View.VISIBLE else View.GONE

        val loLoading: LottieAnimationView = findViewById(R.id.lo_scale)
        loLoading.visibility = View.GONE
        if (show) {
            // One tap on the mask closes the tutorial; the listener removes itself first.
            loadingView.setOnClickListener {
                loadingView.setOnClickListener(null)
                changeStepTutorial(false)
            }
            //设置描述
            val differentStr = getString(R.string.draw_move_chance)
            val originalTip = getString(R.string.draw_tut_move)
            // The placeholder positions are taken from the raw format string, before formatting.
            // They are then shifted to find where the inserted draw_move_chance text and the
            // inserted digit end up, so both can be coloured color_FF8700. Which shift applies
            // depends on whether %1$s comes before or after %2$s, because only the later
            // placeholder moves when the earlier one is replaced.
            val index1 = originalTip.indexOf("%1\$s")
            val index2 = originalTip.indexOf("%2\$s")
            // The digit 3 fills %2$s. This matches the 3 steps that clickStepProp and onAddStep
            // add, and the one-character spans below depend on it being a single character.
            val tip = String.format(
                Locale.getDefault(),
                originalTip,
                differentStr,
                3 )
            val spannableString = SpannableString(tip)
            if (index1 != -1) {
                if (index2 > index1) {
                    spannableString.setSpan(
                        ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF8700)),
                        index1, index1 + differentStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    // %1$s is four characters and is replaced by differentStr, so %2$s moves by
                    // length − 4. Example: %1$s at 0, %2$s at 10 and a 6-character chance text:
                    // the digit lands at 10 − 4 + 6 = 12, and the span covers 12 to 13.
                    val index2L = index2 - 4
                    if (index2L + differentStr.length != -1) {
                        spannableString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF8700)),
                            index2L + differentStr.length, index2L + differentStr.length + 1,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                } else {
                    if (index2 != -1) {
                        spannableString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF8700)),
                            index2, index2 + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                        // Here the digit comes first. %2$s (four characters) becomes one
                        // character, so the later chance text moves back by 3. Example: %2$s at 2
                        // and %1$s at 15: the digit spans 2 to 3 and the text starts at 12.
                        val index1L = index1 - 3
                        spannableString.setSpan(
                            ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF8700)),
                            index1L, index1L + differentStr.length,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                        )
                    }
                }
            }
            findViewById<AppCompatTextView>(R.id.tv_mask_tip).text = spannableString
            //设置描述位置
            val tipView = findViewById<View>(R.id.rl_mask_tip)
            //能量槽位置
            val progressInfo = ViewUtil.getViewInfo(findViewById(R.id.rl_time_root))
            val timeRootView = findViewById<View>(R.id.rl_mask_time_root)
            timeRootView.visibility = View.VISIBLE
            tipView.visibility = View.VISIBLE
            // The time copy is pinned over the real time bar. The tip bubble is placed in a post
            // because its own size is only known after layout: it sits 15 dp above the bar, with
            // its right edge aligned to the bar's right edge.
            timeRootView.x = progressInfo[0].toFloat()
            timeRootView.y = progressInfo[1].toFloat()
            tipView.post {
                tipView.y = progressInfo[1].toFloat() - tipView.height - ScreenUtils.dip2px(15F)
                tipView.x = progressInfo[0] + progressInfo[2] - tipView.width.toFloat()
            }
            // The step copy shows the same remaining-step count as the real counter at the moment
            // the tutorial opens.
            findViewById<AppCompatTextView>(R.id.tv_tut_step).text = mGamePathPresenter.mRemainingStep.toString()
            //设置步数位置
            val moveTipView = findViewById<View>(R.id.rl_move_tip)
            val stepInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.ll_left))
            val stepRootView = findViewById<View>(R.id.ll_tut_left)
            stepRootView.visibility = View.VISIBLE
            //设置描述
            val originalMoveTip = getString(R.string.draw_tut_move_tip)
            val moveStr = String.format(
                Locale.getDefault(),
                originalMoveTip,
                getString(R.string.draw_move_chance)
            )
            val tipMoveSpannableString = SpannableString(moveStr)
            // The move tip has only one placeholder, so its raw index is already where the
            // inserted text starts.
            val moveIndex1 = originalMoveTip.indexOf("%1\$s")
            if (moveIndex1 != -1) {
                tipMoveSpannableString.setSpan(
                    ForegroundColorSpan(ContextCompat.getColor(mContext, R.color.color_FF8700)),
                    moveIndex1, moveIndex1 + differentStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
            }
            findViewById<AppCompatTextView>(R.id.tv_move_tip).text = tipMoveSpannableString
            moveTipView.visibility = View.VISIBLE
            stepRootView.x = stepInfo[0].toFloat()
            stepRootView.y = stepInfo[1].toFloat()
            // Placed after layout, 15 dp below the real step counter and left-aligned with it.
            moveTipView.post {
                moveTipView.y = stepInfo[1].toFloat() + stepInfo[3] + ScreenUtils.dip2px(15F)
                moveTipView.x = stepInfo[0].toFloat()
            }
            //背景颜色
            loadingView.setBackgroundColor(
                ContextCompat.getColor(mContext, R.color.color_66000000)
            )
            // The time copy gets the same count badge as the real time button.
            changePropCountView(R.id.tv_mask_prop_time, PropPresenter.getTimePropCount())
        } else {
            //恢复
            findViewById<View>(R.id.tv_mask_tip).visibility = View.GONE
            findViewById<View>(R.id.rl_mask_time_root).visibility = View.GONE
            findViewById<View>(R.id.rl_mask_tip).visibility = View.GONE

            findViewById<View>(R.id.rl_move_tip).visibility = View.GONE
            findViewById<View>(R.id.ll_tut_left).visibility = View.GONE
        }
    }

    /**
     * Calls end(true) at once when both storage permissions are held. Otherwise it starts a
     * request and immediately calls end(false) without waiting for the answer. The save then
     * happens from onRequestPermissionsResult if write access was granted.
     */
    private fun checkPermission(end: (has: Boolean) -> Unit) {
        if (PermissionUtil.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            && PermissionUtil.isGranted(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            end.invoke(true)
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(
                    this, arrayListOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    ).toTypedArray(), PERMISSION_CODE
                )
            } else {
                PermissionUtil.checkPermission(
                    mContext,
                    PERMISSION_CODE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            }
            end.invoke(false)
        }
    }

    /**
     * Chooses at most one tutorial once a board is ready. First comes the scale demo, and
     * SPConfig.IS_SHOW_SCALE drops by one each time it is shown (onScaleEnd zeroes it after a real
     * zoom). Next comes the step tutorial, which sets IS_COURSE_SHOW_STEP to 0. If neither
     * applies, the presenter's checkFocusNext runs.
     */
    private fun checkShowTut() {
        if (mGamePathPresenter.isShowScaleTutorial()) {
            SPConfig.IS_SHOW_SCALE.value = SPConfig.IS_SHOW_SCALE.value - 1
            isTutorial = true
            // When the demo's end callback fires, isTutorial is cleared and the demo is hidden; an
            // earlier touch does the same through dispatchTouchEvent.
            changeScaleTutorial(true) {
                isTutorial = false
                changeScaleTutorial(false) {

                }
            }
        } else if (mGamePathPresenter.isShowStepTutorial()) {
            SPConfig.IS_COURSE_SHOW_STEP.value = 0
            changeStepTutorial(true)
        } else {
            mGamePathPresenter.checkFocusNext()
        }
    }

    /**
     * Stops the combo fade and hides the banner. Listeners are removed before cancel, so the
     * pending bonus in mShowComboScoreCount is not added here; onPlayComplete and onResume flush
     * it themselves.
     */
    internal fun clearComboAnimation() {
        mComboValueAnimation?.removeAllUpdateListeners()
        mComboValueAnimation?.removeAllListeners()
        mComboValueAnimation?.cancel()

        mLlComboRoot.visibility = View.GONE
    }

    /**
     * Stops the rocking logo of the clear, gun and wand props. startRotateAnimation makes those
     * rock forever, so this is the only place they stop. Only an animation that has not ended is
     * cleared.
     */
    private fun clearPropAnimation() {
        val clearLogo =  findViewById<View>(R.id.iv_clear_logo)
        val animationClear = clearLogo.animation
        if (animationClear != null && !animationClear.hasEnded()) {
            clearLogo.clearAnimation()
        }
        val gunLogo =  findViewById<View>(R.id.iv_gun_logo)
        val animationGun = gunLogo.animation
        if (animationGun != null && !animationGun.hasEnded()) {
            gunLogo.clearAnimation()
        }
        val wandLogo =  findViewById<View>(R.id.iv_wand_logo)
        val animationWand = wandLogo.animation
        if (animationWand != null && !animationWand.hasEnded()) {
            wandLogo.clearAnimation()
        }
    }

    /**
     * Stops the endless pulse that refreshStepView starts when three or fewer steps remain.
     */
    private fun clearStepTvAnimation() {
        val stepView = findViewById<AppCompatTextView>(R.id.tv_step)
        val animation = stepView.animation
        if (animation != null && !animation.hasEnded()) {
            stepView.clearAnimation()
        }
    }

    /**
     * Renders the finished picture through the presenter into a new randomly named PNG on external
     * storage. Once the activity is confirmed alive, it passes the file to
     * SystemResSaveUtil.saveLocalImg and shows a toast. diffType == 3 is the same flag that
     * setViewDrawable receives as isTrouble.
     */
    private fun clickSave() {
        val path = EWPathUtil.getExternalImagePath("${UUID.randomUUID()}.png")
        mGamePathPresenter.createImage(
            mContext,
            mGamePathPresenter.colorType,
            mGamePathPresenter.diffType == 3,
            path
        ) {
            if (!AssertUtil.activityDestroy(mContext)) {
                SystemResSaveUtil.saveLocalImg(mContext, path)
                Toast.makeText(mContext, getString(R.string.draw_save_success), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Same render as clickSave, but into app-internal share storage. ShareUtil then gets the
     * provider authority, a chooser title and the file path, and it is only called if the activity
     * is still alive.
     */
    private fun clickShare() {
        val path = EWPathUtil.getInsideShareImagePath(mContext, "${UUID.randomUUID()}.png")

        mGamePathPresenter.createImage(
            mContext,
            mGamePathPresenter.colorType,
            mGamePathPresenter.diffType == 3,
            path
        ) {
            if (!AssertUtil.activityDestroy(mContext)) {
                ShareUtil.shareTo(
                    mContext, "com.draw.puzzle.color.by.number.provider",
                    ShareUtil.MOST, getString(R.string.draw_title_share_to), path, ""
                )
            }
        }
    }

    /**
     * Handles a tap on the time prop. It first disarms any other prop, then acts only during play.
     * With a prop left, the count drops and the badge is redrawn at once, while the 3 steps arrive
     * only after the star has flown to the step counter. With none left, PropDialog opens on its
     * time-charged page.
     */
    private fun clickStepProp() {
        cancelPropState()
        clearPropAnimation()
        if (!isStartTimeDown) {
            return
        }
        val propPresenter = PropPresenter
        if (propPresenter.getTimePropCount() > 0) {
            MusicUtil.playPropStep()
            startAddStepAnimation {
                startNumberAnimation(0, 3, 300) {
                    mGamePathPresenter.addCurStepCount(it)
                    refreshStepView()
                }
            }
            propPresenter.subtractTimeProp(1)
            refreshPropView(REFRESH_PROP_VIEW_TYPE_TIME)
        } else {
            val dialog =  PropDialog(this, true)
            dialog.showTimeCharged(this)
        }
    }

    /**
     * Leaves the finished level. isClickGame lets only the first tap act. It marks
     * mIsShowCloseAnimation for onDestroy, asks the presenter for the close view, hides the done
     * bar and finishes through super.finish.
     */
    private fun closeOnShare() {
        if (isClickGame) {
            return
        }
        isClickGame = true
        mIsShowCloseAnimation = true
        mGamePathPresenter.sendShowCloseView(mContext)

        val doneView = findViewById<View>(R.id.ll_done_btm)
        doneView.visibility = View.GONE

        super.finish()
    }

    private fun dismissBtmDoneView(duration: Long, endExec: () -> Unit) {
        val doneView = findViewById<View>(R.id.ll_done_btm)

        val interpolator: Interpolator = AccelerateInterpolator()
        val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
        animation.duration = duration
        animation.interpolator = interpolator
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (AssertUtil.activityDestroy(mContext)) {
                    return
                }
                doneView.visibility = View.GONE
                endExec.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        doneView.startAnimation(animation)
    }

    /**
     * Slides the done bar out and fades the content card out, both over 600 ms. Only the bar's
     * animation has a listener; when it ends, both views are hidden and end runs, unless the
     * activity was destroyed first. restartGame uses this when replaying from the finish screen.
     */
    private fun dismissDoneView(end: () -> Unit) {
        val doneView = findViewById<View>(R.id.ll_done_btm)
        val contentView = findViewById<View>(R.id.rl_content)

        val interpolator: Interpolator = AccelerateInterpolator()
        val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
        animation.duration = 600
        animation.interpolator = interpolator
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (AssertUtil.activityDestroy(mContext)) {
                    return
                }
                doneView.visibility = View.GONE
                contentView.visibility = View.GONE

                end.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        doneView.startAnimation(animation)

        val alphaExit = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        alphaExit.duration = 600
        alphaExit.interpolator = interpolator

        contentView.startAnimation(alphaExit)
    }

    /**
     * Reverse of showPlayPropView: the top bar slides up, the prop bar slides down and the board
     * fades out, all over 600 ms. Only the top bar's end listener hides all three views and calls
     * end.
     */
    private fun dismissPlayPropView(end: () -> Unit) {
        val topProgressView = findViewById<View>(R.id.ll_progress)
        val bottomPropView = findViewById<View>(R.id.ll_prop)
        val flGame = findViewById<View>(R.id.fl_game)


        val interpolator: Interpolator = AccelerateInterpolator()
        val animation: Animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_to_top)
        animation.duration = 600
        animation.interpolator = interpolator
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (AssertUtil.activityDestroy(mContext)) {
                    return
                }
                topProgressView.visibility = View.GONE
                bottomPropView.visibility = View.GONE
                flGame.visibility = View.GONE

                end.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        topProgressView.startAnimation(animation)

        val animationBottom: Animation = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
        animationBottom.duration = 600
        animationBottom.interpolator = interpolator
        bottomPropView.startAnimation(animationBottom)

        val animationAlpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha_exit_anim)
        animationAlpha.duration = 600
        animationAlpha.interpolator = interpolator
        flGame.startAnimation(animationAlpha)
    }

    private fun dismissTipView() {
        clearComboAnimation()
    }

    /**
     * Sizes views from the screen size. Widths are scaled by fractions of 360 of the screen width,
     * heights and margins by fractions of 640 of the screen height, and on tablets the widths are
     * multiplied by 0.75. Example: on a 1080 × 1920 phone the image card is 1080 × 280 / 360 = 840
     * px wide, with a top margin of 1920 × 24 / 640 = 72 px. Work that needs measured views runs
     * in posts after layout.
     */
    private fun fixView() {
        AppAdapterUtil.setViewSize(
            findViewById<View>(R.id.fl_game),
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight()
        )

        val topContentView = findViewById<View>(R.id.rl_content)
        AppAdapterUtil.adapterTopMargin(
            findViewById(R.id.rl_content),
            (if (ScreenUtils.isPad()) {
                ScreenUtils.getScreenHeight() * 48F
            } else {
                ScreenUtils.getScreenHeight() * 35F
            }) / 640
        )

        // After layout, the board's safe band runs from 10 dp below the progress bar down to the
        // prop bar's top. That lower edge is reduced by the banner height when a banner is shown,
        // otherwise by 10 dp. Both edges are stored in dp in mSafeArea. The prop bar is hidden
        // right after it is measured, because showPlayPropView brings it in later.
        window?.decorView?.post {
            val progressViewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.ll_progress))
            val propViewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.ll_prop))
            val topSafeArea = progressViewInfo[1] + progressViewInfo[3] + ScreenUtils.dip2px(10F)
            // Example: prop bar top at 1700 px, no banner and 10 dp equal to 30 px gives a lower
            // edge of 1670 px, before it is converted to dp.
            val bottomSafeArea = propViewInfo[1] - if (AdUtils.isShowBanner()) {
                AppUtil.getBannerHeight().toFloat()
            } else {
                ScreenUtils.dip2px(10F)
            }
            mSafeArea[0] = ScreenUtils.px2dip(topSafeArea).toDouble()
            mSafeArea[1] = ScreenUtils.px2dip(bottomSafeArea).toDouble()

            findViewById<View>(R.id.ll_prop).visibility = View.GONE
            val leftView = findViewById<View>(R.id.ll_left)
            // Equalising runs only once ll_left has a real width. The centre, left, right and
            // tutorial-left blocks get the tallest height among them, left and right share the
            // wider width, and the progress bar gets 2 dp more height before it is hidden until
            // play begins.
            if (leftView.width > 0) {
                val rightView = findViewById<View>(R.id.ll_right)
                val centerView = findViewById<View>(R.id.ll_p_center)

                val maxWidth = Math.max(rightView.width, leftView.width)
                val maxHeight = Math.max(rightView.height, Math.max(leftView.height, centerView.height))

                AppAdapterUtil.setViewHeight(centerView, maxHeight)

                leftView.minimumWidth = maxWidth
                val tutLeftView = findViewById<View>(R.id.ll_tut_left)
                tutLeftView.minimumWidth = maxWidth
                AppAdapterUtil.setViewHeight(tutLeftView, maxHeight)
                AppAdapterUtil.setViewHeight(leftView, maxHeight)

                AppAdapterUtil.setViewSize(rightView, maxWidth, maxHeight)

                AppAdapterUtil.setViewHeight(findViewById(R.id.ll_progress), maxHeight + ScreenUtils.dip2px(2F).toInt())
                findViewById<View>(R.id.ll_progress).visibility = View.GONE
            }
        }
        val centerView = findViewById<View>(R.id.ll_p_center)
        AppAdapterUtil.adapterWidth(centerView,
            0.5388889f, 1f, 0.75f)

        val contentImgViewParams = findViewById<View>(R.id.ll_img).layoutParams as RelativeLayout.LayoutParams
        contentImgViewParams.width = (ScreenUtils.getScreenWidth() * 280 * (if (ScreenUtils.isPad()) 0.75f else 1f) / 360).toInt()
        contentImgViewParams.topMargin = (ScreenUtils.getScreenHeight() * 24F / 640).toInt()
        findViewById<View>(R.id.ll_img).layoutParams = contentImgViewParams

        val contentBtmViewParams = findViewById<View>(R.id.ll_done_btm).layoutParams as RelativeLayout.LayoutParams
        contentBtmViewParams.bottomMargin = ((if (ScreenUtils.isPad()) 45F else 34F) * ScreenUtils.getScreenHeight() / 640).toInt()
        findViewById<View>(R.id.ll_done_btm).layoutParams = contentBtmViewParams

        // After layout, the copy button is hidden if the done bar's top lies above the bottom of
        // the content card. Views still left INVISIBLE, or not VISIBLE in the done bar's case, are
        // turned GONE so they take no space.
        findViewById<View>(R.id.ll_done_btm).post {
            val btnDoneView = findViewById<View>(R.id.ll_done_btm)
            val contentInfo = ViewUtil.getViewInfo(topContentView)
            val doneViewInfo = ViewUtil.getViewInfo(btnDoneView)
            if (doneViewInfo[1] < contentInfo[1] + topContentView.height) {
                findViewById<View>(R.id.tv_copy).visibility = View.GONE
            }
            if (topContentView.visibility == View.INVISIBLE) {
                topContentView.visibility = View.GONE
            }
            if (btnDoneView.visibility != View.VISIBLE) {
                btnDoneView.visibility = View.GONE
            }
        }

        val nameViewParams = findViewById<View>(R.id.tv_card_name).layoutParams as LinearLayout.LayoutParams
        nameViewParams.width = (ScreenUtils.getScreenWidth() * 280 * (if (ScreenUtils.isPad()) 0.75f else 1f) / 360).toInt()
        nameViewParams.topMargin = (ScreenUtils.getScreenHeight() * 25F / 640).toInt()
        findViewById<View>(R.id.tv_card_name).layoutParams = nameViewParams

        val scoreViewParams = findViewById<View>(R.id.ll_score).layoutParams as LinearLayout.LayoutParams
        scoreViewParams.width = (ScreenUtils.getScreenWidth() * 240 * (if (ScreenUtils.isPad()) 0.75f else 1f) / 360).toInt()
        findViewById<View>(R.id.ll_score).layoutParams = scoreViewParams

        val topImgViewParams = findViewById<View>(R.id.iv_image).layoutParams as LinearLayout.LayoutParams
        topImgViewParams.width = (ScreenUtils.getScreenWidth() * 240 * (if (ScreenUtils.isPad()) 0.75f else 1f) / 360).toInt()
        topImgViewParams.height = topImgViewParams.width
        topImgViewParams.topMargin = (ScreenUtils.getScreenHeight() * 7F / 640).toInt()
        findViewById<View>(R.id.iv_image).layoutParams = topImgViewParams
    }

    /**
     * Adds a new image view to rootView showing bitmap centred on startPoint. The caller is
     * responsible for removing it.
     */
    private fun getStarImageView(rootView: ViewGroup, bitmap: Bitmap, startPoint: IntArray): AppCompatImageView {
        val view = AppCompatImageView(mContext)
        rootView.addView(view)
        view.setImageBitmap(bitmap)
        val x = startPoint[0] - bitmap.width / 2F
        val y = startPoint[1] - bitmap.height / 2F
        view.x = x
        view.y = y
        return view
    }

    /**
     * Parses a Lottie JSON asset and hands loadEnd the composition stored under jsonPath, or null
     * if parsing failed. On success loadEnd is skipped entirely once the activity is destroyed.
     * Kotlin's getValue throws if the result map has no entry for jsonPath.
     */
    private fun initJsonComposition(
        jsonPath: String,
        cacheStrategy: CacheStrategy,
        loadEnd: (composition: LottieComposition?) -> Unit
    ) {
        LottieAnimationUtil.parserJsonAnim(
            mContext,
            cacheStrategy,
            object : OnParserSubscriber<Map<String, LottieComposition>>() {
                override fun onParserSuccess(t: Map<String, LottieComposition>) {
                    if (AssertUtil.activityDestroy(mContext)) {
                        return
                    }
                    loadEnd(t.getValue(jsonPath))
                }

                override fun onParserFail(throwable: Throwable?) {
                    loadEnd(null)
                }
            }, jsonPath
        )
    }

    /**
     * Gives the pause button and the four prop buttons a pressed look. Each
     * ButtonTouchClickListener swaps between default and pressed drawables. On press, the matching
     * icon containers get 4 dp of top padding so the icon sinks with the button, and release puts
     * it back. The callbacks return false.
     */
    private fun initViewTouchListener() {
        val offSet = ScreenUtils.dip2px(4F).toInt()
        setViewTouchListener(
            Int.MAX_VALUE, R.id.ll_right,
            R.drawable.bg_title_default,
            R.drawable.bg_title_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_pause).setPadding(0, if (isPress) offSet else 0, 0, 0)
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE, R.id.iv_prop_clear,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_clear).setPadding(0, if (isPress) offSet else 0, 0, 0)
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE, R.id.iv_prop_magic_wand,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_wand).setPadding(0, if (isPress) offSet else 0, 0, 0)
                findViewById<View>(R.id.rl_prop_magic_wand).setPadding(0, if (isPress) offSet else 0, 0, 0)
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE, R.id.iv_prop_magic_gun,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_gun).setPadding(0, if (isPress) offSet else 0, 0, 0)
                findViewById<View>(R.id.rl_prop_magic_gun).setPadding(0, if (isPress) offSet else 0, 0, 0)
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE, R.id.iv_prop_time,
            R.drawable.play_ic_prop_4_default,
            R.drawable.play_ic_prop_4_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_prop_time).setPadding(0, if (isPress) offSet else 0, 0, 0)
                return false
            }
        })
    }

    /**
     * Loads resId through Pixel and passes the resulting bitmap, which may be null, to end.
     */
    private fun loadImage(resId: Any, end: (Bitmap?) -> Unit) {
        Pixel.with(mContext)
                .url(resId)
                .loadResult { _, bitmap ->
                    end.invoke(bitmap)
                }
                .load()
    }

    /**
     * Last step of starting a round, called from onInitResult: the presenter's state is reset,
     * play opens through isStartTimeDown, and the banner is requested.
     */
    private fun reallyStartGame() {
        mGamePathPresenter.resetState()
        refreshPropView(REFRESH_PROP_VIEW_TYPE_CLEAR)
        isStartTimeDown = true
        changeBannerAdState(true)
    }

    private fun refreshClearPropView() {
    }

    private fun refreshGunPropView() {
        changePropCountView(R.id.tv_prop_magic_gun, PropPresenter.getGunPropCount())
    }

    /**
     * Type values that match none of the constants are ignored.
     */
    private fun refreshPropView(type: Int) {
        when (type) {
            REFRESH_PROP_VIEW_TYPE_ALL -> {
                refreshClearPropView()
                refreshWandPropView()
                refreshGunPropView()
                refreshTimePropView()
            }
            REFRESH_PROP_VIEW_TYPE_WAND -> {
                refreshWandPropView()
            }
            REFRESH_PROP_VIEW_TYPE_CLEAR -> {
                refreshClearPropView()
            }
            REFRESH_PROP_VIEW_TYPE_GUN -> {
                refreshGunPropView()
            }
            REFRESH_PROP_VIEW_TYPE_TIME -> {
                refreshTimePropView()
            }
        }
    }

    /**
     * Shows the remaining steps. From 3 down to 1 the number turns red and pulses between scale 1
     * and 1.2 every 800 ms, reversing forever. A new pulse starts only when none is running, so
     * repeated refreshes do not restart it. At 0 or above 3 the colour goes back to grey and the
     * pulse is cleared. Example: 4 is grey, 3 is red and pulsing, 0 is grey again.
     */
    internal fun refreshStepView() {
        val tvStep = findViewById<AppCompatTextView>(R.id.tv_step)
        tvStep.text = mGamePathPresenter.mRemainingStep.toString()
        tvStep.setTextColor(
            ContextCompat.getColor(
                mContext,
                if (mGamePathPresenter.mRemainingStep <= 3 && mGamePathPresenter.mRemainingStep > 0) {
                    R.color.color_FF0000
                } else {
                    R.color.color_767676
                }
            )
        )
        if (mGamePathPresenter.mRemainingStep <= 3 && mGamePathPresenter.mRemainingStep > 0) {
            if (tvStep.animation == null || tvStep.animation.hasEnded()) {
                val scaleAnimation = ScaleAnimation(1F, 1.2F, 1F, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F)
                scaleAnimation.duration = 800
                scaleAnimation.interpolator = OvershootInterpolator()
                scaleAnimation.repeatCount = ValueAnimator.INFINITE
                scaleAnimation.repeatMode = ValueAnimator.REVERSE
                tvStep.startAnimation(scaleAnimation)
            }
        } else {
            clearStepTvAnimation()
        }
    }

    private fun refreshTimePropView() {
        changePropCountView(R.id.tv_prop_time, PropPresenter.getTimePropCount())
    }

    private fun refreshWandPropView() {
        changePropCountView(R.id.tv_prop_magic_wand, PropPresenter.getWandPropCount())
    }

    /**
     * Starts a fresh board. It clears the combo and prop animations and closes play. If the finish
     * card is visible it first fades that screen out; otherwise it goes straight on. It then shows
     * the loading overlay and asks the control presenter to build the game from the preview image
     * and mRol. onInitResult is the callback that later hides the loading again.
     */
    private fun restartGame() {
        clearComboAnimation()
        clearPropAnimation()
        isStartTimeDown = false
        if (findViewById<View>(R.id.rl_content).visibility == View.VISIBLE) {

            dismissDoneView() {
                changeLoadingState(true)
                mGamePathPresenter.controlPresenter.initGame(
                    mGamePathPresenter.previewImagePath,
                    mGamePathPresenter.mRol
                )
            }
        } else {
            changeLoadingState(true)
            mGamePathPresenter.controlPresenter.initGame(
                mGamePathPresenter.previewImagePath,
                mGamePathPresenter.mRol
            )
        }
    }

    /**
     * Fills the finish card with the preview image, the card name and the player's best-score row.
     */
    private fun setDoneContentInfo() {
        GlideDPUtil.load(
            mContext, mGamePathPresenter.previewImagePath,
            findViewById(R.id.iv_image)
        )

        findViewById<AppCompatTextView>(R.id.tv_card_name).text =
            mGamePathPresenter.cardName


        upScoreInfo()
    }

    private fun setScoreInfoBtm(isShowFlag: Boolean, whoId: Int, scoreNameId : Int, score: Int) {
        findViewById<ImageView>(R.id.iv_score_flag_2).visibility = if (isShowFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ImageView>(R.id.iv_score_2).setImageResource(whoId)
        findViewById<AppCompatTextView>(R.id.tv_score_name_2).text = getString(scoreNameId)
        findViewById<AppCompatTextView>(R.id.tv_score_2).text = score.toString()
    }

    /**
     * Fills the first score row: flag visibility, icon, label text and score value.
     */
    private fun setScoreInfoTop(isShowFlag: Boolean, whoId: Int, scoreNameId : Int, score: Int) {
        findViewById<ImageView>(R.id.iv_score_flag_1).visibility = if (isShowFlag) {
            View.VISIBLE
        } else {
            View.GONE
        }
        findViewById<ImageView>(R.id.iv_score_1).setImageResource(whoId)
        findViewById<AppCompatTextView>(R.id.tv_score_name_1).text = getString(scoreNameId)
        findViewById<AppCompatTextView>(R.id.tv_score_1).text = score.toString()
    }

    /**
     * Skins the finish-screen buttons, tape and card by colour type. Types 1 and 2 have their own
     * drawables, and any other value falls back to the third set, which uses card 5. The copy
     * button's background also varies with isTrouble, which onInitView passes as diffType == 3.
     */
    private fun setViewDrawable(type: Int, isTrouble: Boolean) {
        findViewById<AppCompatImageView>(R.id.iv_restart).setImageResource(when (type) {
            1 -> R.drawable.ic_restart_1_selector
            2 -> R.drawable.ic_restart_2_selector
            else -> R.drawable.ic_restart_3_selector
        })
        findViewById<AppCompatImageView>(R.id.iv_next).setImageResource(when (type) {
            1 -> R.drawable.ic_next_1_selector
            2 -> R.drawable.ic_next_2_selector
            else -> R.drawable.ic_next_3_selector
        })
        findViewById<AppCompatImageView>(R.id.iv_shared).setImageResource(when (type) {
            1 -> R.drawable.ic_shared_1_selector
            2 -> R.drawable.ic_shared_2_selector
            else -> R.drawable.ic_shared_3_selector
        })
        findViewById<AppCompatImageView>(R.id.iv_tape).setImageResource(when (type) {
            1 -> R.drawable.ic_tape_1_big
            2 -> R.drawable.ic_tape_2_big
            else -> R.drawable.ic_tape_3_big
        })
        findViewById<View>(R.id.ll_img).setBackgroundResource(when (type) {
            1 -> R.drawable.home_card_1
            2 -> R.drawable.home_card_2
            else -> R.drawable.home_card_5
        })
        findViewById<View>(R.id.tv_copy).setBackgroundResource(when (type) {
            1 -> {
                if (isTrouble) {
                    R.drawable.bg_3587d3_radius
                } else {
                    R.drawable.bg_77aad3_radius
                }
            }
            2 -> {
                if (isTrouble) {
                    R.drawable.bg_f58338_radius
                } else {
                    R.drawable.bg_e6a97a_radius
                }
            }
            else -> {
                if (isTrouble) {
                    R.drawable.bg_e75f5f_radius
                } else {
                    R.drawable.bg_ff20c59b_radius
                }
            }
        })
    }

    private fun setViewScale(view: View, scale: Float) {
        view.scaleY = scale
        view.scaleX = scale
    }

    /**
     * Removes the view from mButtonTouchManager before registering a new ButtonTouchClickListener
     * on it. The manager also sees every touch, through dispatchTouchEvent. The listener is
     * returned so the caller can attach its padding callback.
     */
    private fun setViewTouchListener(
        startOffY: Int, viewId: Int, defaultId: Int, pressedId: Int
    ): ButtonTouchClickListener {
        val view = findViewById<View>(viewId)
        mButtonTouchManager.removeView(view)
        val listener = ButtonTouchClickListener(view, startOffY, defaultId, pressedId)
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
        return listener
    }

    /**
     * Slides the done bar in from the bottom over 600 ms, decelerating, and makes it visible right
     * after the animation starts.
     */
    private fun showBtmButton() {
        val interpolator: Interpolator = DecelerateInterpolator()
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        animation.duration = 600
        animation.interpolator = interpolator
        findViewById<View>(R.id.ll_done_btm).startAnimation(animation)
        findViewById<View>(R.id.ll_done_btm).visibility = View.VISIBLE
    }

    /**
     * Shows the combo banner for a streak: ComboTextView gets the streak length and a
     * draw_add_prop text with the accumulated bonus, and it pops from 0.8 to full size with a
     * strong overshoot. Any previous fade is dropped. The banner fades in over 300 ms and then out
     * over mComboTime − 300 ms. Only when that fade-out ends is the bonus added to the shown score
     * and mShowComboScoreCount reset, so a new combo inside that window restarts the cycle and the
     * bonus keeps growing.
     */
    private fun showCompleteCountTip(curSrcCount: Int, comboCountScore: Int) {
        mTvCombo.setContent(curSrcCount, String.format(Locale.getDefault(), getString(R.string.draw_add_prop), comboCountScore.toString()))
        if (mLlComboRoot.visibility != View.VISIBLE) {
            mLlComboRoot.visibility = View.VISIBLE
        }

        val scaleAnimation = ScaleAnimation(
            0.8F, 1F, 0.8F, 1F,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F
        )
        scaleAnimation.duration = 300
        scaleAnimation.interpolator = OvershootInterpolator(15F)
        mTvCombo.startAnimation(scaleAnimation)

        mComboValueAnimation?.removeAllUpdateListeners()
        mComboValueAnimation?.removeAllListeners()
        mComboValueAnimation?.cancel()

        // Starting from the current alpha lets a combo that arrives mid-fade brighten smoothly
        // instead of jumping to full opacity.
        val alphaOut = ValueAnimator.ofFloat(mLlComboRoot.alpha, 1F)
        mComboValueAnimation = alphaOut
        alphaOut.duration = 300

        alphaOut.addUpdateListener {animator ->
            mLlComboRoot.alpha = animator.animatedValue as Float
        }
        alphaOut.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                mComboValueAnimation?.removeAllUpdateListeners()
                mComboValueAnimation?.removeAllListeners()
                mComboValueAnimation = ValueAnimator.ofFloat(1F, 0F)
                mComboValueAnimation?.duration = (mGamePathPresenter.mComboTime - 300)
                mComboValueAnimation?.addUpdateListener {animator ->
                    mLlComboRoot.alpha = animator.animatedValue as Float
                }
                mComboValueAnimation?.addListener(object : AnimatorImp() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        // comboCountScore is the total passed in when this combo appeared, which
                        // was mShowComboScoreCount at that moment.
                        addIntegralAnimation(comboCountScore)
                        mShowComboScoreCount = 0
                    }
                })
                mComboValueAnimation?.start()
            }
        })
        alphaOut.start()
    }

    private fun showContent() {
        val pageContentView = findViewById<View>(R.id.rl_content)
        pageContentView.visibility = View.VISIBLE
    }

    /**
     * Builds the finish screen: it stops the combo banner, fills the card and slides in the button
     * bar. For normal play it also fades the content card in over 600 ms; with isNormalPlay false
     * the card is left as it is.
     */
    private fun showDoneView(isNormalPlay : Boolean= true) {
        clearComboAnimation()

        setDoneContentInfo()

        showBtmButton()

        val interpolator: Interpolator = DecelerateInterpolator()

        if (isNormalPlay) {
            val pageContentView = findViewById<View>(R.id.rl_content)
            val alphaExit = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
            alphaExit.duration = 600
            alphaExit.interpolator = interpolator
            pageContentView.startAnimation(alphaExit)
            pageContentView.visibility = View.VISIBLE
        }
    }

    /**
     * Brings in the play bars. The top bar enters from the top and the prop bar from the bottom,
     * both over 600 ms and decelerating, while the board fades in with a bounce. end runs when the
     * top bar's animation ends, and not at all if the activity was destroyed. onInitResult starts
     * the round from here, so play opens only after the bars are in place.
     */
    private fun showPlayPropView(end: () -> Unit) {

        val interpolator: Interpolator = DecelerateInterpolator()

        //start top info
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
        animation.duration = 600
        animation.interpolator = interpolator
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                if (AssertUtil.activityDestroy(mContext)) {
                    return
                }
                end.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }

        })
        val progressView = findViewById<View>(R.id.ll_progress)
        progressView.startAnimation(animation)
        progressView.visibility = View.VISIBLE
        //end top info
        //start bottom info
        val animationBottom: Animation = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_bottom)
        animationBottom.duration = 600
        animationBottom.interpolator = interpolator
        val propView = findViewById<View>(R.id.ll_prop)
        propView.startAnimation(animationBottom)
        propView.visibility = View.VISIBLE
        //end bottom info

        val flGameView = findViewById<View>(R.id.fl_game)
        val animationAlpha = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        animationAlpha.duration = 600
        animationAlpha.interpolator = BounceInterpolator()
        flGameView.visibility = View.VISIBLE
        flGameView.startAnimation(animationAlpha)

    }

    /**
     * Plays the add-step star: a star appears at screen centre, grows from 0 to full size in 300
     * ms, then flies to the step counter through startMoveAnimation and is removed, after which
     * end runs. If the bitmap fails to load, nothing plays and end is never called. The callers
     * add the steps inside end, so in that case no steps are added.
     */
    private fun startAddStepAnimation(end: () -> Unit) {
        loadImage(R.drawable.ic_prop_4_star_2) { bitmap ->
            if (bitmap == null) {
                return@loadImage
            }
            val rootView = findViewById<ViewGroup>(R.id.rl_root)
            val start = intArrayOf(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2)
            val image = getStarImageView(rootView, bitmap, start)
            val scaleAnimator = ValueAnimator.ofFloat(0F, 1F)
            scaleAnimator.duration = 300
            scaleAnimator.interpolator = AccelerateInterpolator()
            scaleAnimator.addUpdateListener {
                val scale = it.animatedValue as Float
                setViewScale(image, scale)
            }
            scaleAnimator.addListener(object : AnimatorImp() {
                override fun onAnimationEnd(animation: Animator) {
                    // Guards the view removal so it happens only on the first end callback; end
                    // itself is called each time the move reports its end.
                    var needRemoveView = true
                    startMoveAnimation(image, 300) {
                        if (needRemoveView && !AssertUtil.activityDestroy(mContext)) {
                            rootView.removeView(image)
                        }
                        needRemoveView = false
                        end.invoke()
                    }
                }
            })
            scaleAnimator.start()
        }
    }

    /**
     * Every new round comes through here: first launch, tutorial return, restart from the pause or
     * fail dialog, replay and config change. The first call wires the control presenter to fl_game
     * and the lifecycle, passing restartGame as initControl's callback; later calls restart
     * directly.
     */
    private fun startGame() {
        if (mIsFirstGame) {
            mIsFirstGame = false
            mGamePathPresenter.controlPresenter.initControl(this, findViewById<View>(R.id.fl_game)
                    as ViewGroup, lifecycle) {
                restartGame()
            }
        } else {
            restartGame()
        }
    }

    /**
     * Holds every delayed runnable posted by startGameContentScale, so changeScaleTutorial(false)
     * can remove them from the decor view.
     */
    private val mTutScaleRunnableList by lazy {
        arrayListOf<Runnable>()
    }

    /**
     * Runs endAnimation 2000 ms later unless the activity is gone by then. The runnable is
     * recorded so hiding the scale demo can cancel it.
     */
    internal fun startGameContentScale(endAnimation: () -> Unit) {
        val runnable = Runnable {
            if (AssertUtil.activityDestroy(mContext)) {
                return@Runnable
            }
            endAnimation.invoke()
        }
        mTutScaleRunnableList.add(runnable)
        window?.decorView?.postDelayed(runnable, 2000)
    }

    /**
     * Flies view to the centre of the step counter while shrinking it through 1, 0.9, 0.7, 0.4,
     * 0.3 and 0, holding at 0.9 and 0.7. tx1 and ty1 each have one value, so they run from 0 to
     * the offset between the view's centre and the target. Each frame moves the translation by
     * minus the change since the last frame, so the centre ends on the target. Example: view
     * centre x 540 and target x 100 means tx1 runs from 0 to 440, and translationX moves by −440
     * in total.
     */
    internal fun startMoveAnimation(view: View, duration: Long, end: () -> Unit) {
        var tX = 0f
        var tY = 0f
        val target = IntArray(2)
        val timeRootViewInfo = ViewUtil.getViewInfo(findViewById<View>(R.id.ll_left))
        target[0] = timeRootViewInfo[0] + timeRootViewInfo[2] / 2
        target[1] = timeRootViewInfo[1] + timeRootViewInfo[3] / 2
        val animator = ValueAnimator.ofPropertyValuesHolder(
            PropertyValuesHolder.ofFloat("s", 1f,
                0.9f,0.9f,0.7f, 0.7f,0.4f,0.3f, 0f),
            PropertyValuesHolder.ofFloat("tx1", view.x
                    + view.width / 2f - target[0]),
            PropertyValuesHolder.ofFloat("ty1", view.y
                    + view.height / 2 - target[1]))
        animator.duration = duration
        animator.interpolator = AccelerateInterpolator()
        animator.addUpdateListener {
            val scale = it.getAnimatedValue("s") as Float
            val x = it.getAnimatedValue("tx1") as Float
            val y = it.getAnimatedValue("ty1") as Float
            view.translationX += -(x - tX)
            view.translationY += -(y - tY)
            tX = x
            tY = y
            setViewScale(view, scale)
        }
        animator.addListener(object : AnimatorImp() {
            override fun onAnimationEnd(animation: Animator) {
                end.invoke()
            }
        })
        animator.start()
    }

    /**
     * Animates an int from start to end linearly and reports each frame's increase over the
     * previous frame. oldNum starts at 0, so the reports add up to end; when start is 0, as in
     * both callers, that equals end − start. Example: 0 to 3 over 300 ms might report 1, 0, 1, 1,
     * so the presenter receives exactly 3 steps.
     */
    private fun startNumberAnimation(start: Int, end: Int, duration: Long, up: (num: Int) -> Unit) {
        val valueAnima = ValueAnimator.ofInt(start, end)
        valueAnima.duration = duration
        valueAnima.interpolator = LinearInterpolator()
        var oldNum = 0
        valueAnima.addUpdateListener {valueAnimator ->
            val curNum = valueAnimator.animatedValue as Int
            up.invoke(curNum - oldNum)
            oldNum = curNum
        }
        valueAnima.start()
    }

    private fun startPropMinAnimation(viewID: Int) {
        val view = findViewById<View>(viewID)
        val animationSet = AnimationSet(true)
        animationSet.duration = 800
        animationSet.addAnimation(
            TranslateAnimation(0F, 0F,
            0F, -ScreenUtils.dip2px(80F))
        )
        animationSet.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(p0: Animation?) {

            }

            override fun onAnimationEnd(p0: Animation?) {
                view.visibility = View.GONE
                view.clearAnimation()
            }

            override fun onAnimationRepeat(p0: Animation?) {

            }
        })
        mValueAnimation?.cancel()
        val valueAnimation = ValueAnimator.ofFloat(1F, 1F, 1F, 0F)
        mValueAnimation = valueAnimation
        valueAnimation.duration = 800
        valueAnimation.addUpdateListener {animator ->
            view.alpha = animator.animatedValue as Float
        }
        view.alpha = 1F
        view.clearAnimation()
        view.visibility = View.VISIBLE
        view.startAnimation(animationSet)
        valueAnimation.start()
    }

    /**
     * Rocks a prop logo between 0 and 20 degrees around its centre, 400 ms each way, forever,
     * while that prop is armed. clearPropAnimation stops it.
     */
    private fun startRotateAnimation(viewID: Int) {
        val animation = RotateAnimation(
            0F, 20F,
            Animation.RELATIVE_TO_SELF, 0.5F,
            Animation.RELATIVE_TO_SELF, 0.5F
        )
        animation.duration = 400
        animation.repeatCount = ValueAnimator.INFINITE
        animation.repeatMode = ValueAnimator.REVERSE
        findViewById<View>(viewID).startAnimation(animation)
    }

    /**
     * The top score row shows the presenter's best score. onWordScoreChange calls this again when
     * that score changes.
     */
    private fun upScoreInfo() {
        setScoreInfoTop(false, R.drawable.share_ic_me, R.string.draw_my_max_score, mGamePathPresenter.getMaxScore())
    }

    /**
     * Tracks the press-effect listeners registered by setViewTouchListener and receives every
     * touch from dispatchTouchEvent.
     */
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    /**
     * Any touch first ends the scale-gesture demo, then reaches the button press manager, then
     * goes through normal dispatch. The touch that dismisses the demo therefore still reaches the
     * board and buttons.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (isTutorial) {
            isTutorial = false
            changeScaleTutorial(false) {}
        }
        mButtonTouchManager.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Calls end first and synchronously. It then hides the combo banner and animates the play bars
     * out before showing the finish screen.
     */
    internal fun viewDoneAnimationFun(end: () -> Unit) {
        end.invoke()
        dismissTipView()
        dismissPlayPropView {
            showDoneView()
        }
    }

    override fun getFinishAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim, R.anim.empty_0_anim)
    }

    /**
     * Top and bottom board limits in dp, filled by fixView after layout and 0.0 before that.
     * getGameSafeArea returns this same array each time, so a holder sees the later values.
     */
    private val mSafeArea = doubleArrayOf(0.0, 0.0)

    override fun getGameSafeArea(): DoubleArray {
        return mSafeArea
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_draw_puzzle_path
    }

    override fun getOpenAnimId(): IntArray {
        return intArrayOf(R.anim.empty_0_anim, R.anim.empty_0_anim)
    }

    /**
     * Return from TutorialActivity; only RESULT_OK with the tutorial code continues. The tutorial
     * flag is dropped, the wand and gun roots are shown or hidden again from the presenter, and
     * the game starts behind the loading overlay.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TUTORIAL_ACTIVITY_CODE && resultCode == Activity.RESULT_OK) {

            this.isTutorial = false
            findViewById<View>(R.id.rl_wand_root).visibility =
                if (mGamePathPresenter.isShowWandProp()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            findViewById<View>(R.id.rl_gun_root).visibility =
                if (mGamePathPresenter.isShowGunProp()) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            changeLoadingState(true)
            startGame()
        }
    }

    /**
     * The player took extra steps from AddStepDialog. The same star animation plays and 3 steps
     * are added, as with the time prop. With dialogState 1 the time badge is also redrawn; the
     * prop count itself is not changed in this method.
     */
    override fun onAddStep(dialogState: Int) {
        MusicUtil.playPropStep()
        startAddStepAnimation {
            startNumberAnimation(0, 3, 300) {
                mGamePathPresenter.addCurStepCount(it)
                refreshStepView()
            }
        }
        if (dialogState == 1) {
            refreshPropView(REFRESH_PROP_VIEW_TYPE_TIME)
        }
    }
    /**
     * Declining more steps ends the round: play closes, the fail dialog opens and the fail sound
     * plays.
     */
    override fun onAddStepDialogDismiss() {
        isStartTimeDown = false
        GameFailDialog(mContext).show(this)
        MusicUtil.playGameFail()
    }

    /**
     * Back is ignored during a tutorial and opens the pause dialog during play. On the finish
     * screen it leaves through closeOnShare so the close animation is used. Otherwise it falls
     * back to the default.
     */
    override fun onBackPressed() {
        if (isTutorial) {
            return
        }
        if (isStartTimeDown) {
            GamePauseDialog(mContext).show(this)
        } else if (findViewById<View>(R.id.ll_done_btm).visibility == View.VISIBLE) {
            closeOnShare()
        } else {
            super.onBackPressed()
        }
    }

    override fun onClearScore(baseScore: Int) {
        addIntegralAnimation(baseScore)
    }

    override fun onConfigChange() {
        startGame()
    }

    /**
     * There are two exit paths. After closeOnShare the presenter is asked for the close animation;
     * otherwise the presenter is destroyed and MainPresenter is told to show an ad. Both restore
     * the music volume to 0.5, from the 0.2 set in onInitView, and send the level type for a music
     * change.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mIsShowCloseAnimation) {
            mGamePathPresenter.sendShowCloseAnimation(mContext)
        } else {
            mGamePathPresenter.destroy(mContext)
            MainPresenter.sendShowAd(mContext)
        }
        MusicUtil.changeMusicVolume(0.5F)
        MainPresenter.sendChangeMusic(mContext, mGamePathPresenter.levelType)
    }

    /**
     * Home from the fail dialog finishes normally, so onDestroy takes the destroy-and-ad path.
     */
    override fun onFailDialogHome() {
        finish()
    }

    override fun onFailDialogRestart() {
        startGame()
    }

    /**
     * Startup. It lowers the music, shows the debug buttons when Config.SHOW_CONFIG is set, sizes
     * the views, paints the background and skins from colour type and diffType, reads every extra
     * written by open and binds it to the presenter. Then one of three routes runs: the tutorial
     * activity, the finish screen when isPlay is true, or the loading overlay followed by
     * startGame.
     */
    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById<View>(R.id.ll_progress))

        MusicUtil.changeMusicVolume(0.2F)

        findViewById<View>(R.id.ll_btn).visibility = if (Config.SHOW_CONFIG) {
            View.VISIBLE
        } else {
            View.GONE
        }

        fixView()

        // These defaults only apply when an extra is missing.
        val type = intent.getIntExtra(KEY_COLOR_TYPE, 1)
        val diffType = intent.getIntExtra(KEY_DIFF_TYPE, 0)

        MainUtil.setMainBgDrawable(
            findViewById(R.id.rl_root), ScreenUtils.getScreenHeight(),
            MainUtil.getMainColors(type, diffType == 3))

        findViewById<AppCompatTextView>(R.id.tv_copy).text =
            String.format(Locale.getDefault(), getString(R.string.draw_copy_name), getString(R.string.app_name))

        refreshPropView(REFRESH_PROP_VIEW_TYPE_ALL)

        val gameKey = intent.getStringExtra(KEY_GAME_KEY)
        val gameLevel = intent.getIntExtra(KEY_GAME_LEVEL, 0)
        val rol = intent.getIntExtra(KEY_ROL, 5)
        val levelType = intent.getIntExtra(KEY_LEVEL_TYPE, 1)
        val imagePath = intent.getStringExtra(KEY_IMAGE_PATH)
        val previewImagePath = intent.getStringExtra(KEY_PREVIEW_IMAGE_PATH)
        val cardName = intent.getStringExtra(KEY_CARD_NAME)
        val isPlay = intent.getBooleanExtra(KEY_IS_PLAY, false)
        val score = intent.getIntExtra(KEY_SCORE, 0)
        val wordScore = intent.getIntExtra(KEY_WORD_SCORE, 0)

        setViewDrawable(type, diffType == 3)

        // The four String extras are force-unwrapped, so a launch without them throws here.
        with(mGamePathPresenter) {
            bindData(
                type, levelType, gameKey!!, diffType, gameLevel,
                rol, imagePath!!, previewImagePath!!, cardName!!, score, wordScore
            )
            // With isPlay true the tutorial never opens, even if the presenter would show it, and
            // the finish screen appears straight away.
            this@DrawPuzzlePathActivity.isTutorial = isShowTutorial() && !isPlay
            if (this@DrawPuzzlePathActivity.isTutorial) {
                TutorialActivity.open(this@DrawPuzzlePathActivity,
                    REQUEST_TUTORIAL_ACTIVITY_CODE, tutorialStep, false)
            } else if (isPlay) {
                setDoneContentInfo()
                showContent()
                // Posted so the bar animation starts after the first layout pass.
                window?.decorView?.post {
                    showBtmButton()
                }
            } else {
                window?.decorView?.post {
                    changeLoadingState(true)
                }
            }
        }

        // With a tutorial, startGame waits for onActivityResult; with isPlay, no board is started
        // here.
        if (!isPlay && !isTutorial) {
            startGame()
        }

        //初始化道具
        findViewById<View>(R.id.rl_wand_root).visibility =
            if (mGamePathPresenter.isShowWandProp()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        findViewById<View>(R.id.rl_gun_root).visibility =
            if (mGamePathPresenter.isShowGunProp()) {
                View.VISIBLE
            } else {
                View.GONE
            }
    }

    /**
     * Registers click handling for the listed buttons and the press effects. In admin builds a
     * long press on the centre header calls fillAll(1), and when CAN_RESET is also set, a tap
     * there resets the game state.
     */
    override fun onInitListener() {
        super.onInitListener()
        addClickListener(R.id.iv_restart, R.id.iv_next, R.id.iv_shared, R.id.tv_copy,
            R.id.iv_prop_clear, R.id.iv_prop_magic_wand, R.id.iv_prop_magic_gun,
            R.id.iv_prop_time, R.id.rl_mask_time_root, R.id.tv_config,
            R.id.ll_right, R.id.bt_save)
        initViewTouchListener()

        // Both admin-only handlers sit on the centre header and only exist in builds with these
        // Config flags.
        if (Config.APP_ADMIN) {
            findViewById<View>(R.id.ll_p_center).setOnLongClickListener {
                mGamePathPresenter.fillAll(1)
                false
            }
            if (Config.CAN_RESET) {
                findViewById<View>(R.id.ll_p_center).setOnClickListener {
                    mGamePathPresenter.controlPresenter.resetGameState()
                }
            }
        }
    }

    /**
     * The board is ready. The call is ignored if the activity is gone. It zeroes the shown score,
     * refreshes the steps, hides the loading and re-enables finish-screen taps. If the progress
     * bar is already visible, as on a restart during play, the round starts at once; otherwise the
     * bars animate in first. In both cases checkShowTut runs before reallyStartGame.
     */
    override fun onInitResult(code: Int) {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        if (Config.APP_ADMIN) {
            findViewById<AppCompatTextView>(R.id.tv_test_full_mask).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_test_base_score).visibility = View.VISIBLE
            findViewById<AppCompatTextView>(R.id.tv_test_full_mask).text = mGamePathPresenter.getFullMark().toString()
            findViewById<AppCompatTextView>(R.id.tv_test_base_score).text = mGamePathPresenter.getBaseScore().toString()
        }
        clearStepTvAnimation()

        mShowIntegralCount = 0
        refreshStepView()
        refreshIntegralView()
        changeLoadingState(false)
        isClickGame = false
        dismissTipView()
        if (findViewById<View>(R.id.ll_progress).visibility == View.VISIBLE) {
            checkShowTut()
            reallyStartGame()
        } else {
            showPlayPropView{
                checkShowTut()
                reallyStartGame()
            }
        }
    }

    override fun onLineGridChange(gridCount: Int) {
        MusicUtil.playGridMusic(gridCount)
    }

    /**
     * Hides the combo banner without adding its bonus; onResume adds any pending bonus to the
     * display.
     */
    override fun onPause() {
        super.onPause()
        dismissTipView()
    }

    /**
     * Home from the pause dialog finishes normally, so onDestroy destroys the presenter and
     * signals an ad.
     */
    override fun onPauseDialogHome() {
        finish()
    }

    override fun onPauseDialogRestart() {
        startGame()
    }

    /**
     * End of a round. The combo fade is stopped and any bonus not yet shown is added to the
     * display. On success, play closes and the banner hides. Four gold amounts (pass, combo, world
     * best and new score) are worked out from the presenter's SVG data and added together as gold
     * props. The score is reported, and 1200 ms later the finish flow runs. On failure,
     * AddStepDialog opens in use mode if a time prop is left, otherwise in buy mode.
     */
    override fun onPlayComplete(isSuccess: Boolean) {
        mComboValueAnimation?.cancel()
        mComboValueAnimation?.removeAllUpdateListeners()
        mComboValueAnimation?.removeAllListeners()
        if (mShowComboScoreCount > 0) {
            addIntegralAnimation(mShowComboScoreCount)
            mShowComboScoreCount = 0
        }

        if (isSuccess) {
            isStartTimeDown = false
            changeBannerAdState(false)
            mGamePathPresenter.getSvgBean { bean ->
                val score = bean.score
                val passGold = this@DrawPuzzlePathActivity.mGamePathPresenter.getPassGold(score)
                val goldComboCount = this@DrawPuzzlePathActivity.mGamePathPresenter.getComboGold(score)
                val worldBestGoldCount = this@DrawPuzzlePathActivity.mGamePathPresenter.getWorldBestGold(score)
                val newGoldCount = this@DrawPuzzlePathActivity.mGamePathPresenter.getNewScoreGold(score)
                PropPresenter.addGoldProp(passGold + goldComboCount + worldBestGoldCount + newGoldCount)
                val showSuccessDialog: (end: () -> Unit) -> Unit = ShowSuccessDialogAction(
                    this@DrawPuzzlePathActivity,
                    passGold,
                    goldComboCount,
                    worldBestGoldCount,
                    newGoldCount,
                    score
                )

                mGamePathPresenter.gameComplete(mContext, mGamePathPresenter.getCurScoreCount())

                // After the delay, if the activity is alive, the combo banner is cleared, the
                // score text is set to the presenter's count, and the success dialog runs with
                // DoneAnimationAction as its continuation.
                window?.decorView?.postDelayed({
                    if (!AssertUtil.activityDestroy(mContext)) {
                        clearComboAnimation()

                        findViewById<AppCompatTextView>(R.id.tv_cur_integral).text =
                            mGamePathPresenter.getCurScoreCount().toString()

                        showSuccessDialog(DoneAnimationAction(this@DrawPuzzlePathActivity))
                    }
                }, 1200)
            }
        } else {
            if (PropPresenter.getTimePropCount() > 0) {
                val addStepDialog =  AddStepDialog(this)
                addStepDialog.showUseState(this)
            } else {
                val addStepDialog =  AddStepDialog(this)
                addStepDialog.showBuyPropState(this)
            }
        }
    }

    /**
     * Called for each completed path. The base score animates in at once, and the combo bonus
     * builds up in mShowComboScoreCount. A count below 2 means no streak and resets it to 0; from
     * 2 up the bonus is added and the banner shown. Example: counts 1, 2, 3 with a bonus of 5 each
     * give 0, 5, 10. Every call also vibrates.
     */
    override fun onPlayProgressChange(count: Int, baseScore: Int, comboAddScore: Int) {
        addIntegralAnimation(baseScore)
        mShowComboScoreCount = if (count < 2) {
            0
        } else {
            mShowComboScoreCount + comboAddScore
        }
        if (count > 1) {
            showCompleteCountTip(count, mShowComboScoreCount)
        }
        VibratorUtils.vibrator(mContext, 100)
    }

    /**
     * Props bought or granted through PropDialog: the matching badges are redrawn. Unknown types,
     * and any call after destruction, are ignored.
     */
    override fun onPropChange(propType: Int) {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        when (propType) {
            PropDialog.TYPE_ALL -> {
                refreshPropView(REFRESH_PROP_VIEW_TYPE_ALL)
            }
            PropDialog.TYPE_MAGIC_WAND -> {
                refreshPropView(REFRESH_PROP_VIEW_TYPE_WAND)
            }
            PropDialog.TYPE_MAGIC_GUN -> {
                refreshPropView(REFRESH_PROP_VIEW_TYPE_GUN)
            }
            PropDialog.TYPE_TIME_CHARGED -> {
                refreshPropView(REFRESH_PROP_VIEW_TYPE_TIME)
            }
            else -> {}
        }
    }

    /**
     * Finishes the save that checkPermission put off. Write access alone is enough to save;
     * without it a snackbar shows the permission tip.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (PERMISSION_CODE == requestCode) {
            if (PermissionUtil.isGranted(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                clickSave()
            } else {
                PermissionUtil.showSnackbarPermissionRationale(this, findViewById(R.id.rl_root),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                getString(R.string.draw_permissions_tip),
                    getString(R.string.draw_title_set)
                )
            }
        }
    }

    /**
     * Adds a combo bonus that onPause's banner cleanup left pending, then zeroes it so it is
     * counted once.
     */
    override fun onResume() {
        super.onResume()
        if (mShowComboScoreCount > 0) {
            addIntegralAnimation(mShowComboScoreCount)
            mShowComboScoreCount = 0
        }
    }

    /**
     * The first real zoom zeroes IS_SHOW_SCALE, which stops the scale demo from being counted down
     * further.
     */
    override fun onScaleEnd(scale: Double) {
        if (SPConfig.IS_SHOW_SCALE.value > 0) {
            SPConfig.IS_SHOW_SCALE.value = 0
        }
    }

    override fun onStepChange() {
        refreshStepView()
    }

    /**
     * Click router for the views registered in onInitListener. Most branches play the click sound
     * first, even when the action is then refused.
     */
    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.bt_save -> {
                MusicUtil.playClick()
                mGamePathPresenter.saveConfig(this)
            }
            R.id.tv_config -> {
                MusicUtil.playClick()
                mGamePathPresenter.showConfigDialog(this)
            }
            // Pause is only offered while play is open.
            R.id.ll_right -> {
                MusicUtil.playClick()
                if (!isStartTimeDown) {
                    return
                }
                GamePauseDialog(mContext).show(this)
            }
            R.id.iv_download -> {
                MusicUtil.playClick()
                if (isClickGame) {
                    return
                }
                checkPermission {
                    if (it) {
                        clickSave()
                    }
                }
            }
            // isClickGame blocks further restarts until onInitResult clears it.
            R.id.iv_restart -> {
                MusicUtil.playClick()
                if (isClickGame) {
                    return
                }
                isClickGame = true
                startGame()
            }
            R.id.iv_next -> {
                MusicUtil.playClick()
                closeOnShare()
            }
            R.id.iv_shared -> {
                MusicUtil.playClick()
                clickShare()
            }
            R.id.tv_copy -> {
                MusicUtil.playClick()
                CopyUtils.copyContent(mContext, mContext.getString(R.string.draw_copy_content))
                Toast.makeText(mContext, mContext.getString(R.string.draw_copy_success),
                    Toast.LENGTH_SHORT).show()
            }
            // Each prop button toggles: tapping the prop that is already armed only disarms it.
            // Otherwise, during play and while the control presenter is not already in a prop
            // action, it rocks the logo, starts the board action and arms the prop. Clear has no
            // count and is gated by canUseClear. Counts drop later, in onUseProp.
            R.id.iv_prop_clear -> {
                MusicUtil.playClick()
                val oldState =  mGamePathPresenter.propState == GamePresenter.PROP_TYPE_CLEAR
                cancelPropState()
                clearPropAnimation()
                if (oldState) {
                    return
                }
                if (!isStartTimeDown) {
                    return
                }
                if (mGamePathPresenter.controlPresenter.isPropState) {
                    return
                }
                if (mGamePathPresenter.canUseClear()) {
                    startRotateAnimation(R.id.iv_clear_logo)
                    mGamePathPresenter.controlPresenter.clearErase()
                    mGamePathPresenter.setUsePropState(GamePresenter.PROP_TYPE_CLEAR)
                }
            }
            // Wand and gun follow the clear pattern but need a positive prop count; with none
            // left, PropDialog opens on their page instead of arming.
            R.id.iv_prop_magic_wand -> {
                MusicUtil.playClick()
                val oldState =  mGamePathPresenter.propState == GamePresenter.PROP_TYPE_WAND
                cancelPropState()
                clearPropAnimation()
                if (oldState) {
                    return
                }
                if (!isStartTimeDown) {
                    return
                }
                if (PropPresenter.getWandPropCount() > 0) {
                    if (mGamePathPresenter.controlPresenter.isPropState) {
                        return
                    } else {
                        startRotateAnimation(R.id.iv_wand_logo)
                        mGamePathPresenter.controlPresenter.fill3Paths()
                        mGamePathPresenter.setUsePropState(GamePresenter.PROP_TYPE_WAND)
                    }
                } else {
                    PropDialog(this, true).showMagicWand(this)
                }
            }
            R.id.iv_prop_magic_gun -> {
                MusicUtil.playClick()
                val oldState =  mGamePathPresenter.propState == GamePresenter.PROP_TYPE_GUN
                cancelPropState()
                clearPropAnimation()
                if (oldState) {
                    return
                }
                if (!isStartTimeDown) {
                    return
                }
                if (PropPresenter.getGunPropCount() > 0) {
                    if (mGamePathPresenter.controlPresenter.isPropState) {
                        return
                    } else {
                        startRotateAnimation(R.id.iv_gun_logo)
                        mGamePathPresenter.controlPresenter.fillSameColor()
                        mGamePathPresenter.setUsePropState(GamePresenter.PROP_TYPE_GUN)
                    }
                } else {
                    PropDialog(this, true).showMagicGun(this)
                }
            }
            R.id.iv_prop_time -> {
                clickStepProp()
            }
            // Tapping the time copy in the step tutorial closes the tutorial without using a prop.
            R.id.rl_mask_time_root -> {
                changeStepTutorial(false)
            }
        }
    }

    /**
     * The presenter reports that a prop was used: the rocking logo stops, and for wand or gun the
     * count drops by one and its badge is redrawn. Clear costs nothing.
     */
    override fun onUseProp(propType: Int) {
        when (propType) {
            GamePresenter.PROP_TYPE_CLEAR -> {
                clearPropAnimation()
            }
            GamePresenter.PROP_TYPE_WAND -> {
                clearPropAnimation()
                PropPresenter.subtractWandProp(1)
                refreshPropView(REFRESH_PROP_VIEW_TYPE_WAND)
            }
            GamePresenter.PROP_TYPE_GUN -> {
                clearPropAnimation()
                PropPresenter.subtractGunProp(1)
                refreshPropView(REFRESH_PROP_VIEW_TYPE_GUN)
            }
        }
    }
    override fun onWordScoreChange() {
        if (AssertUtil.activityDestroy(mContext)) {
            return
        }
        upScoreInfo()
    }
}
