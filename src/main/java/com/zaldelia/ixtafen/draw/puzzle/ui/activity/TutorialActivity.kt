/*
 * Runs one step of an interactive drawing tutorial: step 1 teaches connecting points and then the
 * clear prop, step 2 one prop button and step 3 another. The activity first measures the prop bar
 * to fill mSafeArea, then has TutorialPresenter build the game. The presenter calls back through
 * OnTutorialListener, and the activity advances mChildStep, updates titles, the mask, prop buttons
 * and the Lottie pointer. Shared state is mCurStep, mChildStep, mPropTut, mProgressPath and the
 * presenter's propState, where 1 means no prop is in use. On completion it either starts the next
 * step (when skippable) or returns RESULT_OK.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.listener.OnTouchChangeListener
import com.zaldelia.ixtafen.draw.puzzle.presenter.OnTutorialListener
import com.zaldelia.ixtafen.draw.puzzle.presenter.TutorialPresenter
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.AssertUtil
import com.zaldelia.utils.CacheStrategy
import com.zaldelia.utils.LottieAnimationUtil
import com.zaldelia.utils.OnParserSubscriber
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.ViewUtil
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.imp.AnimationListenerImp

class TutorialActivity : BaseDefaultActivity(), OnTutorialListener {

    companion object {
        private const val KEY_STEP = "step"
        private const val KEY_SKIP = "skip"

        private const val PROP_CLEAR = 18
        private const val PROP_WAND = 20
        private const val PROP_GUN = 22

        /**
         * Starts the activity for a result, passing the step number and whether the close and skip
         * controls are offered. onInitData reads the step with a default of 1, and onInitView
         * reads the skip flag with a default of false.
         */
        fun open(context: Activity, requestCode: Int, step: Int, canSkip: Boolean) {
            val intent = Intent(context, TutorialActivity::class.java)
            intent.putExtra(KEY_STEP, step)
            intent.putExtra(KEY_SKIP, canSkip)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private val mButtonTouchManager by lazy {
        ButtonTouchManager()
    }
    private val mTutorialPresenter by lazy {
        TutorialPresenter(this)
    }
    /**
     * Only read in dismiss, where its listeners are removed and it is cancelled if set.
     */
    private var mValueAnimation: ValueAnimator? = null
    /**
     * Tutorial step from the intent (1 to 3). It selects the titles, the prop button and what
     * setPropState and checkDone do.
     */
    private var mCurStep: Int = 0
    private val mLaView by lazy {
        findViewById<LottieAnimationView>(R.id.la_tut)
    }
    private var mCanSkip = false
    /**
     * True while the current prop is still being taught through the mask and pointer. Set to false
     * once a prop has produced game progress, after which prop taps act on the game directly.
     */
    private var mPropTut = true
    /**
     * Sub-stage within a step. onComplete advances it by one on each call.
     */
    private var mChildStep = 0
    /**
     * Latest progress reported by the game. The clear button ignores taps while it is 0 or less.
     */
    private var mProgressPath = 0
    /**
     * Screen position last reported by onEraserPosition. In step 1 the pointer is moved here when
     * the clear prop is first used.
     */
    private val mEraserPosition = doubleArrayOf(0.0, 0.0)
    /**
     * Safe area reported to the presenter through getGameSafeArea. It holds zeros until the post
     * in onInitData fills it in dp.
     */
    private val mSafeArea = doubleArrayOf(0.0, 0.0)

    /**
     * Feeds every event to the button manager before normal dispatch, so it also sees events that
     * a child view consumes.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mButtonTouchManager.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Returns the live array, so values written later in onInitData are visible to anyone holding
     * it.
     */
    override fun getGameSafeArea(): DoubleArray {
        return mSafeArea
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_tutorial
    }

    /**
     * Back is ignored unless the tutorial is skippable. When it is skippable, music volume is
     * first raised back to 0.5 from the 0.2 set in onInitView.
     */
    override fun onBackPressed() {
        if (mCanSkip) {
            MusicUtil.changeMusicVolume(0.5f)
            super.onBackPressed()
        }
    }

    /**
     * Called when the game reports a finished goal. In step 1, the child step goes 0→1 (any-point
     * hint) and then 1→2, which sets mProgressPath to 1 and shows the clear prop. At 2→3 it only
     * finishes. In steps 2 and 3, changeState ignores child steps above 0, and checkDone finishes
     * on the first call.
     */
    override fun onComplete() {
        mChildStep++
        if (mCurStep == 1 && mChildStep == 2) {
            mProgressPath = 1
        }
        if (mCurStep == 1 && mChildStep < 3) {
            changeState(mCurStep, mChildStep)
        } else if (mCurStep > 1) {
            changeState(mCurStep, mChildStep)
        }

        checkDone(mCurStep, mChildStep)
    }

    /**
     * Copies the two coordinates rather than keeping the caller's array, then redraws the current
     * child stage.
     */
    override fun onEraserPosition(position: DoubleArray) {
        mEraserPosition[0] = position[0]
        mEraserPosition[1] = position[1]
        changeState(mCurStep, mChildStep)
    }

    /**
     * Any progress while a prop is active (propState not 1) is treated as the prop's result. It
     * shows the done title, plays a sound chosen by propState, ends prop teaching, hides the
     * pointer and resets the prop state and logo wobble.
     */
    override fun onGameProgressChange(count: Int, progress: Int) {
        mProgressPath = progress

        if (mTutorialPresenter.propState != 1) {
            setGreatState()
            if (mTutorialPresenter.propState == 2) {
                MusicUtil.playPropClear()
                mPropTut = false
                changeJsonAnimation(false, intArrayOf(0))
            } else if (mTutorialPresenter.propState == 3) {
                MusicUtil.playPropGun()
                mPropTut = false
                refreshPropCountView()
                changeJsonAnimation(false, intArrayOf(0))
                // Always true here because mPropTut was just set to false, so the clear prop's
                // root is revealed.
                if (!mPropTut) {
                    findViewById<View>(R.id.rl_root_tut_clear).visibility = View.VISIBLE
                }
            } else if (mTutorialPresenter.propState == 4) {
                MusicUtil.playPropWand()
                mPropTut = false
                refreshPropCountView()
                changeJsonAnimation(false, intArrayOf(0))
                if (!mPropTut) {
                    findViewById<View>(R.id.rl_root_tut_clear).visibility = View.VISIBLE
                }
            }
            cancelPropState()
            clearPropAnimation()
        }

        // In step 1 the first connected path (child stage 1, progress 1) also shows the done
        // title.
        if (mCurStep == 1 && mChildStep == 1 && progress == 1) {
            setGreatState()
        }
    }

    /**
     * Step 1 is the default when the intent carries no step.
     */
    override fun onInitData(savedInstanceState: Bundle?) {
        super.onInitData(savedInstanceState)
        mCurStep = intent.getIntExtra(KEY_STEP, 1)
        // Posted to the decor view so the measurement runs after layout, when ll_prop has real
        // bounds. The tutorial only starts once the safe area is known.
        window?.decorView?.post {
            val drawableWidth = ContextCompat.getDrawable(
                this,
                R.drawable.ic_return_pressed
            )!!.minimumHeight

            val bounds = ViewUtil.getViewInfo(findViewById(R.id.ll_prop))
            // The safe size is the drawable's minimum height plus 80dp. For example, 120px plus
            // 240px at density 3 gives 360px, which is 120dp.
            val safeHeight =
                drawableWidth + ScreenUtils.dip2px(80f)
            // The vertical limit is bounds[1] of ll_prop minus 70dp, so the game keeps a 70dp gap
            // above the prop bar.
            val safeY = bounds[1] - ScreenUtils.dip2px(70f)

            mSafeArea[0] = ScreenUtils.px2dip(safeHeight).toDouble()
            mSafeArea[1] = ScreenUtils.px2dip(safeY).toDouble()

            showTutorial(mCurStep)
        }
    }

    /**
     * Each click target goes through onUnDoubleClickView. The mask is registered but has no branch
     * there, so taps on it do nothing.
     */
    override fun onInitListener() {
        super.onInitListener()
        addClickListener(
            R.id.iv_tut_prop_clear,
            R.id.iv_tut_prop_magic_wand,
            R.id.iv_tut_prop_magic_gun,
            R.id.view_tut_mask,
            R.id.iv_close,
            R.id.tv_skip
        )
        // While a prop button is pressed, its container is pushed down 4dp, and the padding is
        // cleared again on release. Each listener returns false.
        val paddingRlTop = ScreenUtils.dip2px(4f).toInt()
        // Int.MAX_VALUE is passed as the paddingTop argument of ButtonTouchClickListener. The 4dp
        // shift is applied by these callbacks instead.
        setViewTouchListener(
            Int.MAX_VALUE,
            R.id.iv_tut_prop_clear,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_tut_clear).setPadding(
                    0,
                    if (isPress) paddingRlTop else 0, 0, 0
                )
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE,
            R.id.iv_tut_prop_magic_wand,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_tut_wand).setPadding(
                    0,
                    if (isPress) paddingRlTop else 0, 0, 0
                )
                findViewById<View>(R.id.rl_tut_prop_magic_wand).setPadding(
                    0,
                    if (isPress) paddingRlTop else 0, 0, 0
                )
                return false
            }
        })
        setViewTouchListener(
            Int.MAX_VALUE,
            R.id.iv_tut_prop_magic_gun,
            R.drawable.play_btn_prpo_default,
            R.drawable.play_btn_prpo_pressed
        ).setOnTouchChangeListener(object : OnTouchChangeListener {
            override fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean {
                findViewById<View>(R.id.rl_tut_gun).setPadding(
                    0,
                    if (isPress) paddingRlTop else 0, 0, 0
                )
                findViewById<View>(R.id.rl_tut_prop_magic_gun).setPadding(
                    0,
                    if (isPress) paddingRlTop else 0, 0, 0
                )
                return false
            }
        })
    }

    /**
     * In step 1 the game is faded in only when the presenter reports exactly three images, and
     * other counts are ignored. In later steps the first report fades it in. The first hint is
     * drawn only after the fade ends.
     */
    override fun onInitResult(imageCount: Int) {
        if (mCurStep == 1) {
            if (imageCount == 3) {
                startAlphaAnimation(R.id.fl_tut_game) {
                    changeState(mCurStep, mChildStep)
                }
            }
        } else {
            startAlphaAnimation(R.id.fl_tut_game) {
                changeState(mCurStep, mChildStep)
            }
        }
    }

    override fun onInitView() {
        super.onInitView()
        findViewById<View>(R.id.iv_close).apply {
            WindowUtil.fixPageMenuHeight(this)
        }
        findViewById<View>(R.id.tv_skip).apply {
            WindowUtil.fixPageMenuHeight(this)
        }

        // Sizes the game frame to the full screen size reported by ScreenUtils.
        AppAdapterUtil.setViewSize(
            findViewById(R.id.fl_tut_game),
            ScreenUtils.getScreenWidth(),
            ScreenUtils.getScreenHeight()
        )

        // Music is lowered to 0.2 while a skippable tutorial runs. Every exit path that restores
        // it sets 0.5.
        mCanSkip = intent.getBooleanExtra(KEY_SKIP, false)
        if (mCanSkip) {
            MusicUtil.changeMusicVolume(0.2f)
        }
        findViewById<View>(R.id.iv_close).visibility = if (mCanSkip) View.VISIBLE else View.GONE
        findViewById<View>(R.id.tv_skip).visibility = if (mCanSkip) View.VISIBLE else View.GONE
    }

    /**
     * A new line segment stops the prop logo wobble while a prop is active, then plays the grid
     * sound for gridCount.
     */
    override fun onLineGridChange(gridCount: Int) {
        if (mTutorialPresenter.propState != 1) {
            clearPropAnimation()
        }
        MusicUtil.playGridMusic(gridCount)
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            // Closing raises the volume and finishes without calling setResult, so the caller
            // receives RESULT_CANCELED.
            R.id.iv_close -> {
                MusicUtil.playClick()
                MusicUtil.changeMusicVolume(0.5f)
                finish()
            }
            // Skip starts the next step (or raises the volume after step 3) before finishing this
            // one.
            R.id.tv_skip -> {
                MusicUtil.playClick()
                openNext()
                finish()
            }
            // The clear prop only responds after mProgressPath turns positive, either from
            // onComplete reaching child stage 2 or from game progress.
            R.id.iv_tut_prop_clear -> {
                MusicUtil.playClick()
                if (mProgressPath <= 0) {
                    return
                }
                // True when a prop was active before this tap. cancelPropState resets propState to
                // 1 right after, so a second tap acts as a toggle off.
                val canRefresh = mTutorialPresenter.propState != 1
                cancelPropState()
                clearPropAnimation()
                // From step 2 on, a tap while the prop was active only cancels it. Otherwise it
                // wobbles the clear logo and starts clearing with propState 2.
                if (mCurStep > 1) {
                    if (canRefresh) {
                        return
                    }
                    startRotateAnimation(R.id.iv_tut_clear_logo)
                    mTutorialPresenter.clearErase()
                    mTutorialPresenter.setUsePropState(2)
                } else {
                    // In step 1, cancelling redraws the current child stage, which shows the mask
                    // and pointer again.
                    if (canRefresh) {
                        changeState(mCurStep, mChildStep)
                    } else {
                        // While clear is still being taught, the pointer is moved to the eraser
                        // position from onEraserPosition before the mask is hidden and the prop
                        // state is applied for this step.
                        if (mPropTut) {
                            mLaView.x = mEraserPosition[0].toFloat()
                            mLaView.y = mEraserPosition[1].toFloat()
                        }
                        startRotateAnimation(R.id.iv_tut_clear_logo)
                        changeMaskState(false)
                        setPropState()
                    }
                }
            }
            // Once prop teaching has ended, the wand button toggles: a tap on an inactive prop
            // sets propState 3 and calls fill3Paths, and a tap on an active one only cancels it.
            R.id.iv_tut_prop_magic_wand -> {
                MusicUtil.playClick()
                val canRefresh = mTutorialPresenter.propState != 1
                cancelPropState()
                clearPropAnimation()
                if (!mPropTut) {
                    if (!canRefresh) {
                        mTutorialPresenter.setUsePropState(3)
                        mTutorialPresenter.fill3Paths()
                        startRotateAnimation(R.id.iv_tut_wand_logo)
                    }
                } else {
                    if (canRefresh) {
                        changeState(mCurStep, mChildStep)
                    } else {
                        changeJsonAnimation(false, intArrayOf(0))
                        startRotateAnimation(R.id.iv_tut_wand_logo)
                        changeMaskState(false)
                        setPropState()
                    }
                }
            }
            // Works like the wand branch, but with propState 4 and fillSameColor when teaching has
            // ended.
            R.id.iv_tut_prop_magic_gun -> {
                MusicUtil.playClick()
                val canRefresh = mTutorialPresenter.propState != 1
                cancelPropState()
                clearPropAnimation()
                if (!mPropTut) {
                    if (!canRefresh) {
                        mTutorialPresenter.setUsePropState(4)
                        mTutorialPresenter.fillSameColor()
                        startRotateAnimation(R.id.iv_tut_gun_logo)
                    }
                } else {
                    if (canRefresh) {
                        changeState(mCurStep, mChildStep)
                    } else {
                        changeJsonAnimation(false, intArrayOf(0))
                        startRotateAnimation(R.id.iv_tut_gun_logo)
                        changeMaskState(false)
                        setPropState()
                    }
                }
            }
        }
    }

    /**
     * Does nothing when no prop is active. Otherwise it resets propState to 1 before telling the
     * presenter to cancel the item.
     */
    private fun cancelPropState() {
        if (mTutorialPresenter.propState != 1) {
            mTutorialPresenter.setUsePropState(1)
            mTutorialPresenter.cancelItem()
        }
    }

    /**
     * In step 1 the screen closes only when the child stage reaches 3. In steps 2 and 3 it closes
     * on any completion. Closing waits 800ms and is skipped if the activity has been destroyed.
     */
    private fun checkDone(step: Int, childStep: Int) {
        when (step) {
            1 -> {
                when (childStep) {
                    3 -> {
                        window?.decorView?.postDelayed({
                            if (AssertUtil.activityDestroy(mContext)) {
                                return@postDelayed
                            }
                            dismiss()
                        }, 800)
                    }
                }
            }
            2, 3 -> {
                window?.decorView?.postDelayed({
                    if (AssertUtil.activityDestroy(mContext)) {
                        return@postDelayed
                    }
                    dismiss()
                }, 800)
            }
        }
    }

    /**
     * Clears each prop logo's animation only if one is attached and still running. The wobble from
     * startRotateAnimation repeats forever, so it stays until cleared here.
     */
    private fun clearPropAnimation() {
        run {
            val view = findViewById<View>(R.id.iv_tut_clear_logo)
            val animation = view.animation
            if (animation != null && !animation.hasEnded()) {
                view.clearAnimation()
            }
        }
        run {
            val view = findViewById<View>(R.id.iv_tut_gun_logo)
            val animation = view.animation
            if (animation != null && !animation.hasEnded()) {
                view.clearAnimation()
            }
        }
        run {
            val view = findViewById<View>(R.id.iv_tut_wand_logo)
            val animation = view.animation
            if (animation != null && !animation.hasEnded()) {
                view.clearAnimation()
            }
        }
    }

    /**
     * Stops the pointer and animator before leaving. A skippable run chains to the next step, and
     * a forced run reports RESULT_OK to the caller.
     */
    private fun dismiss() {
        mLaView.cancelAnimation()
        mLaView.visibility = View.GONE
        mValueAnimation?.removeAllUpdateListeners()
        mValueAnimation?.removeAllListeners()
        mValueAnimation?.cancel()

        if (mCanSkip) {
            openNext()
        } else {
            setResult(Activity.RESULT_OK)
        }
        finish()
    }

    /**
     * Scales a point given on a 360×640 grid to the screen. For example, a 1080×1920 screen gives
     * (456, 879).
     */
    private fun getClearLocation(): FloatArray {
        return floatArrayOf(
            152f * ScreenUtils.getScreenWidth() / 360,
            293f * ScreenUtils.getScreenHeight() / 640
        )
    }

    /**
     * Loads a Lottie composition and always reports through loadEnd, with null on parse failure.
     * On success it stays silent if the activity was destroyed.
     */
    private fun initJsonComposition(
        jsonPath: String,
        cacheStrategy: CacheStrategy,
        loadEnd: (composition: LottieComposition?) -> Unit
    ) {
        LottieAnimationUtil.parserJsonAnim(mContext, cacheStrategy, object : OnParserSubscriber<Map<String, LottieComposition>>() {
            override fun onParserFail(t: Throwable?) {
                loadEnd(null)
            }

            override fun onParserSuccess(json: Map<String, LottieComposition>) {
                if (AssertUtil.activityDestroy(mContext)) {
                    return
                }
                // getValue throws if the parsed map has no entry for jsonPath.
                loadEnd(json.getValue(jsonPath))
            }
        }, jsonPath)
    }

    /**
     * Steps 1 and 2 launch the next step with request code 0 and skipping allowed. After step 3
     * only the volume is restored.
     */
    private fun openNext() {
        if (mCurStep < 3) {
            open(this, 0, mCurStep + 1, true)
        } else {
            MusicUtil.changeMusicVolume(0.5f)
        }
    }

    /**
     * Hands the game frame and this activity's lifecycle to the presenter, which builds the step's
     * game.
     */
    private fun reallyShowTutorial(step: Int) {
        mTutorialPresenter.initTutorialControl(
            this,
            findViewById(R.id.fl_tut_game),
            lifecycle, step
        )
    }

    /**
     * Sets the bottom hint's text, colour and visibility together.
     */
    private fun setBtmTitle(title: String, i: Int, visible: Int) {
        findViewById<AppCompatTextView>(R.id.tv_tut_btm).text = title
        findViewById<AppCompatTextView>(R.id.tv_tut_btm).setTextColor(i)
        findViewById<AppCompatTextView>(R.id.tv_tut_btm).visibility = visible
    }

    private fun setGreatState() {
        val s = getString(R.string.draw_tutorial_con_point_done)
        setTopTitle(s, ContextCompat.getColor(mContext, R.color.color_666666), View.VISIBLE)
        setBtmTitle("", View.VISIBLE, View.GONE)
    }

    /**
     * Applies the prop for the current step: step 1 sets propState 2 and clears, step 2 sets 3 and
     * fills three paths, and step 3 sets 4 and fills the same colour. Each shows a cancel hint at
     * the bottom.
     */
    private fun setPropState() {
        when (mCurStep) {
            1 -> {
                mTutorialPresenter.setUsePropState(2)
                mTutorialPresenter.clearErase()
                setTopTitle(
                    "",
                    ContextCompat.getColor(mContext, R.color.color_666666),
                    View.GONE
                )
                val s = getString(R.string.draw_tutorial_cancel_use)
                setBtmTitle(s, ContextCompat.getColor(mContext, R.color.color_7B7B7B), View.VISIBLE)
            }
            2 -> {
                mTutorialPresenter.setUsePropState(3)
                mTutorialPresenter.fill3Paths()
                val s = getString(R.string.draw_tutorial_select_color)
                setTopTitle(s, ContextCompat.getColor(mContext, R.color.color_666666), View.VISIBLE)
                val sCancel = getString(R.string.draw_tutorial_cancel_use)
                setBtmTitle(
                    sCancel,
                    ContextCompat.getColor(mContext, R.color.color_7B7B7B),
                    View.VISIBLE
                )
            }
            3 -> {
                mTutorialPresenter.setUsePropState(4)
                mTutorialPresenter.fillSameColor()
                val s = getString(R.string.draw_tutorial_select_point)
                setTopTitle(s, ContextCompat.getColor(mContext, R.color.color_666666), View.VISIBLE)
                val sCancel = getString(R.string.draw_tutorial_cancel_use)
                setBtmTitle(
                    sCancel,
                    ContextCompat.getColor(mContext, R.color.color_7B7B7B),
                    View.VISIBLE
                )
            }
        }
    }

    /**
     * Sets the top hint's text, colour and visibility together.
     */
    private fun setTopTitle(title: String, i: Int, visible: Int) {
        findViewById<AppCompatTextView>(R.id.tv_tut_top).text = title
        findViewById<AppCompatTextView>(R.id.tv_tut_top).setTextColor(i)
        findViewById<AppCompatTextView>(R.id.tv_tut_top).visibility = visible
    }

    /**
     * Removes any earlier registration of the view from the manager before adding the new
     * listener, so repeated calls do not register a view twice.
     */
    private fun setViewTouchListener(
        paddingTop: Int,
        viewId: Int,
        defaultId: Int,
        pressId: Int
    ): ButtonTouchClickListener {
        val view = findViewById<View>(viewId)
        mButtonTouchManager.removeView(view)

        val touchListener = ButtonTouchClickListener(view, paddingTop, defaultId, pressId)
        view.setOnTouchListener(touchListener)
        mButtonTouchManager.addView(touchListener)
        return touchListener
    }

    /**
     * Hides the wand and gun roots and makes the clear root INVISIBLE, so it keeps its layout
     * space, then runs end synchronously.
     */
    private fun show(end: () -> Unit) {
        refreshPropCountView()
        findViewById<View>(R.id.rl_root_tut_wand).visibility = View.GONE
        findViewById<View>(R.id.rl_root_tut_gun).visibility = View.GONE
        findViewById<View>(R.id.rl_root_tut_clear).visibility = View.INVISIBLE
        end.invoke()
    }

    /**
     * When the tutorial is forced (not skippable), it writes 0 to the matching SPConfig flag.
     * Steps other than 1 and 2 use the spray flag.
     */
    private fun showTutorial(step: Int) {
        if (!mCanSkip) {
            when (step) {
                1 -> SPConfig.COURSE_SHOW_BASE.value = 0
                2 -> SPConfig.COURSE_SHOW_PROP_WAND.value = 0
                else -> SPConfig.COURSE_SHOW_PROP_SPRAY.value = 0
            }
        }
        show {
            reallyShowTutorial(step)
        }
    }

    /**
     * Makes the view visible, then fades it in over 300ms. fillAfter keeps the final frame, and
     * end runs when the animation finishes.
     */
    private fun startAlphaAnimation(viewId: Int, end: () -> Unit) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        animation.fillAfter = true
        animation.duration = 300
        animation.setAnimationListener(object : AnimationListenerImp {

            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                end.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
                super.onAnimationRepeat(animation)
            }

            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
            }
        })
        findViewById<View>(viewId).visibility = View.VISIBLE
        findViewById<View>(viewId).startAnimation(animation)
    }

    /**
     * Rocks the view between 0 and 20 degrees around its centre, 400ms each way, reversing forever
     * until cleared.
     */
    private fun startRotateAnimation(viewId: Int) {
        val animation = RotateAnimation(
            0f, 20f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        animation.duration = 400
        animation.repeatCount = Animation.INFINITE
        animation.repeatMode = Animation.REVERSE
        findViewById<View>(viewId).startAnimation(animation)
    }

    /**
     * Same fade as startAlphaAnimation but with a linear interpolator. It neither keeps the final
     * frame nor changes visibility.
     */
    private fun startShowAnimation(viewId: Int, end: () -> Unit) {
        val animation = AnimationUtils.loadAnimation(mContext, R.anim.alpha_enter_anim)
        animation.duration = 300
        animation.interpolator = LinearInterpolator()
        animation.setAnimationListener(object : AnimationListenerImp {

            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                end.invoke()
            }

            override fun onAnimationRepeat(animation: Animation?) {
                super.onAnimationRepeat(animation)
            }

            override fun onAnimationStart(animation: Animation?) {
                super.onAnimationStart(animation)
            }
        })
        findViewById<View>(viewId).startAnimation(animation)
    }

    private fun refreshPropCountView() {

    }

    /**
     * Draws the hint for a step and child stage. Combinations not listed, such as step 2 child 1,
     * leave the screen unchanged.
     */
    private fun changeState(step: Int, childStep: Int) {
        when (step) {
            1 -> {
                when (childStep) {
                    0 -> {
                        val s1 = getString(R.string.draw_tutorial_con_point)
                        setTopTitle(
                            s1,
                            ContextCompat.getColor(mContext, R.color.color_666666),
                            View.VISIBLE
                        )
                        setBtmTitle("", View.VISIBLE, View.GONE)
                    }
                    1 -> {
                        val s1 = getString(R.string.draw_tutorial_con_any_point)
                        setTopTitle(
                            s1,
                            ContextCompat.getColor(mContext, R.color.color_666666),
                            View.VISIBLE
                        )
                        setBtmTitle("", View.VISIBLE, View.GONE)
                    }
                    // Step 1 child stage 2 introduces the clear prop. It shows the mask and
                    // pointer only while mPropTut is true, and shows the clear button alone.
                    2 -> {
                        setTopTitle("", View.VISIBLE, View.GONE)
                        val s2 = getString(R.string.draw_tutorial_use_clear_click)
                        setBtmTitle(s2, -1, View.VISIBLE)
                        changeMaskState(mPropTut)
                        changePropBtmState(PROP_CLEAR, true)
                        // Reads the prop root's bounds 50ms after making it visible, so the
                        // pointer is placed from a later pass.
                        window?.decorView?.postDelayed({
                            changeJsonAnimation(
                                mPropTut,
                                ViewUtil.getViewInfo(findViewById(R.id.rl_root_tut_clear))
                            )
                        }, 50)
                    }
                }
            }
            2 -> {
                if (childStep == 0) {
                    val s1 = getString(R.string.draw_tutorial_title_gun)
                    setTopTitle(
                        s1,
                        -1,
                        View.VISIBLE
                    )
                    val sWand = getString(R.string.draw_tutorial_click_wand)
                    setBtmTitle(
                        sWand,
                        -1,
                        View.VISIBLE
                    )
                    changeMaskState(mPropTut)
                    changePropBtmState(PROP_WAND, true)
                    window?.decorView?.postDelayed({
                        changeJsonAnimation(
                            mPropTut,
                            ViewUtil.getViewInfo(findViewById(R.id.rl_root_tut_wand))
                        )
                    }, 50)
                }
            }
            3 -> {
                if (childStep == 0) {
                    val s1 = getString(R.string.draw_tutorial_title_wand)
                    setTopTitle(
                        s1,
                        -1,
                        View.VISIBLE
                    )
                    val sWand = getString(R.string.draw_tutorial_click_gun)
                    setBtmTitle(
                        sWand,
                        -1,
                        View.VISIBLE
                    )
                    changeMaskState(mPropTut)
                    changePropBtmState(PROP_GUN, true)
                    window?.decorView?.postDelayed({
                        changeJsonAnimation(
                            mPropTut,
                            ViewUtil.getViewInfo(findViewById(R.id.rl_root_tut_gun))
                        )
                    }, 50)
                }
            }
        }
    }

    private fun changeMaskState(isShow: Boolean) {
        findViewById<View>(R.id.view_tut_mask).visibility = if (isShow) View.VISIBLE else View.GONE
    }

    /**
     * Shows one prop root and hides the other two. When isShow is false the prop bar becomes
     * INVISIBLE, so it still takes space. An unknown prop code changes only the bar.
     */
    private fun changePropBtmState(prop: Int, isShow: Boolean) {
        findViewById<View>(R.id.ll_prop).visibility = if (isShow) View.VISIBLE else View.INVISIBLE
        when (prop) {
            PROP_CLEAR -> {
                findViewById<View>(R.id.rl_root_tut_clear).visibility = View.VISIBLE
                findViewById<View>(R.id.rl_root_tut_wand).visibility = View.GONE
                findViewById<View>(R.id.rl_root_tut_gun).visibility = View.GONE
            }
            PROP_WAND -> {
                findViewById<View>(R.id.rl_root_tut_wand).visibility = View.VISIBLE
                findViewById<View>(R.id.rl_root_tut_clear).visibility = View.GONE
                findViewById<View>(R.id.rl_root_tut_gun).visibility = View.GONE
            }
            PROP_GUN -> {
                findViewById<View>(R.id.rl_root_tut_gun).visibility = View.VISIBLE
                findViewById<View>(R.id.rl_root_tut_wand).visibility = View.GONE
                findViewById<View>(R.id.rl_root_tut_clear).visibility = View.GONE
            }
        }
    }

    /**
     * When showing, the clicking pointer is loaded asynchronously. If loading fails, nothing
     * appears. When hiding, the location is ignored, which is why callers pass intArrayOf(0).
     */
    private fun changeJsonAnimation(isShow: Boolean, patternViewLocation: IntArray) {
        if (isShow) {
            initJsonComposition("anim/tut_click.json", CacheStrategy.Weak) { composition ->
                composition?.let {
                    mLaView.setComposition(it)
                    mLaView.repeatCount = LottieDrawable.INFINITE
                    mLaView.repeatMode = LottieDrawable.RESTART
                    mLaView.visibility = View.VISIBLE
                    // Places the pointer's top-left corner at the centre of the given bounds. For
                    // example, [100, 1500, 200, 120] gives x=200 and y=1560.
                    mLaView.x = (patternViewLocation[0] + patternViewLocation[2] / 2).toFloat()
                    mLaView.y = (patternViewLocation[1] + patternViewLocation[3] / 2).toFloat()
                    mLaView.playAnimation()
                }
            }
        } else {
            mLaView.cancelAnimation()
            mLaView.visibility = View.GONE
        }
    }
}
