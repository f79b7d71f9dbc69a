/*
 * Runs a dialog that sells wand, gun and time props for gold, in 10-packs, single units or a
 * 3-of-each bundle. A showX method stores the listener and prop type, then show() binds touch
 * feedback, fills labels and prices from mType, hides the root and starts the enter animation once
 * the root has a size. Purchase clicks go through goldTranslateProp, which checks and deducts the
 * PropPresenter gold balance and reports success to a callback that grants props. dismiss() plays
 * the exit animation first and only closes the dialog and notifies mListener when the background
 * fade ends.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.annotation.SuppressLint
import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import java.util.Locale

/**
 * 购买道具弹窗
 */
class PropDialog(
    private val context: Activity,
    val hideNavigation: Boolean
) : BaseEWDialog(context, R.layout.dialog_buy_prop, hideNavigation), OnGoldDialogListener {

    /**
     * Replaced on every showX call, so only the most recent caller receives onPropChange and
     * onPropDialogDismiss.
     */
    private var mListener: OnPropDialogListener? = null

    /**
     * Chooses which prop the two single-item rows sell; it is read by initProp and by the ll_buy_1
     * and ll_buy_2 branches, and it defaults to the wand.
     */
    private var mType = TYPE_MAGIC_WAND

    private val mLLRoot: View by lazy { findViewById<View>(R.id.rl_root) }
    private val mViewBg: View by lazy { findViewById<View>(R.id.view_bg) }
    private val mLLContent: View by lazy { findViewById<View>(R.id.rl_content) }

    /**
     * Receives every touch on the decor view so it can track pressed states across the three
     * registered buttons.
     */
    private val mButtonTouchManager: ButtonTouchManager by lazy { ButtonTouchManager() }
    private val tvProp1: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_prop_1) }
    private val tvProp2: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_prop_2) }
    private val tvProp3: AppCompatTextView by lazy { findViewById<AppCompatTextView>(R.id.tv_prop_3) }

    @SuppressLint("ClickableViewAccessibility")
    private fun initTouchListener() {
        // Returning false lets each touch continue to the child views after the manager sees it,
        // so clicks still reach the buttons.
        window?.decorView?.setOnTouchListener { v: View, event: MotionEvent ->
            mButtonTouchManager.onTouch(event)
            return@setOnTouchListener false
        }
        val paddingTop = ScreenUtils.dip2px(4f).toInt()
        setViewTouchListener(paddingTop, R.id.ll_buy_1)
        setViewTouchListener(paddingTop, R.id.ll_buy_2)
        setViewTouchListener(paddingTop, R.id.ll_btn)
    }

    /**
     * Every bundle label shows the count 3, and the bundle price is 1800, matching the ll_btn
     * branch that adds 3 of each prop for 1800 gold.
     */
    private fun initTopSuperInfo() {
        tvProp1.text = String.format(
            Locale.getDefault(),
            context.getString(R.string.draw_add_prop),
            3
        )
        tvProp2.text = String.format(
            Locale.getDefault(),
            context.getString(R.string.draw_add_prop),
            3
        )
        tvProp3.text = String.format(
            Locale.getDefault(),
            context.getString(R.string.draw_add_prop),
            3
        )

        setPropPrice(R.id.tv_super_gold, 1800)
    }

    /**
     * Each button gets a listener that swaps between the green default and pressed drawables,
     * offset by paddingTop, and that listener is also registered with the manager that the decor
     * view feeds.
     */
    private fun setViewTouchListener(
        paddingTop: Int,
        resId: Int
    ) {
        val view = findViewById<View>(resId)
        val listener = ButtonTouchClickListener(
            view,
            paddingTop,
            R.drawable.pop_btn_green_default,
            R.drawable.pop_btn_green_pressed
        )
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    /**
     * Reads the balance from PropPresenter on each call, so it shows the value after any deduction
     * or external change.
     */
    private fun refreshGoldView() {
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = PropPresenter.getGoldCount().toString()
    }

    /**
     * The price is passed through "%s" as its decimal string, so 1800 is shown as "1800".
     */
    private fun setPropPrice(id: Int, price: Int) {
        findViewById<AppCompatTextView>(id).text =
            String.format(Locale.getDefault(), "%s", price.toString())
    }

    private fun setPropSum(
        imageId: Int,
        resImageId: Int,
        textViewId: Int,
        stringId: Int,
        sum: Int
    ) {
        findViewById<AppCompatTextView>(textViewId).text = String.format(Locale.getDefault(),
            context.getString(stringId), sum.toString())
        findViewById<AppCompatImageView>(imageId).setImageResource(resImageId)
    }

    /**
     * Sets the 10-pack and single-unit rows for the current type; the wand sells 10 for 800 and 1
     * for 100, the gun 10 for 4000 and 1 for 500, time 10 for 1600 and 1 for 200. A type outside
     * these three, such as TYPE_ALL, leaves the rows unchanged.
     */
    private fun initProp() {
        when (mType) {
            TYPE_MAGIC_WAND -> {
                setPropSum(R.id.iv_buy_prop_1, R.drawable.store_ic_prop_2_2, R.id.tv_buy_prop_1, R.string.draw_magic_gun_num, 10)
                setPropPrice(R.id.tv_gold_1, 800)
                setPropSum(R.id.iv_buy_prop_2, R.drawable.store_ic_prop_2_1, R.id.tv_buy_prop_2, R.string.draw_magic_gun_num, 1)
                setPropPrice(R.id.tv_gold_2, 100)
            }
            TYPE_MAGIC_GUN -> {
                setPropSum(R.id.iv_buy_prop_1, R.drawable.store_ic_prop_3_2, R.id.tv_buy_prop_1, R.string.draw_magic_wand_num, 10)
                setPropPrice(R.id.tv_gold_1, 4000)
                setPropSum(R.id.iv_buy_prop_2, R.drawable.store_ic_prop_3_1, R.id.tv_buy_prop_2, R.string.draw_magic_wand_num, 1)
                setPropPrice(R.id.tv_gold_2, 500)
            }
            TYPE_TIME_CHARGED -> {
                setPropSum(R.id.iv_buy_prop_1, R.drawable.store_ic_prop_4_2, R.id.tv_buy_prop_1, R.string.draw_step_charged_num, 10)
                setPropPrice(R.id.tv_gold_1, 1600)
                setPropSum(R.id.iv_buy_prop_2, R.drawable.store_ic_prop_4_1, R.id.tv_buy_prop_2, R.string.draw_step_charged_num, 1)
                setPropPrice(R.id.tv_gold_2, 200)
            }
        }
    }

    /**
     * The check is strict, so a balance equal to the price passes; with a balance of 500, the
     * 800-gold wand pack fails and the callback gets false. When Config.FREE_BUY_PROP is true,
     * both the check and the deduction are skipped.
     */
    private fun goldTranslateProp(needGoldCount: Int, dismiss: (result: Boolean)->Unit) {
        val presenter = PropPresenter
        if (needGoldCount > presenter.getGoldCount() && !Config.FREE_BUY_PROP) {
            dismiss(false)
            // ClueDialog receives this dialog, which implements OnGoldDialogListener, so
            // onGoldChange can refresh the balance shown here.
            val dialog = ClueDialog(context, hideNavigation)
            dialog.show(this@PropDialog)
            return
        }

        // The callback runs before the gold is subtracted, so the props are granted and the tip
        // dialog opens before the balance changes.
        dismiss(true)
        if (!Config.FREE_BUY_PROP) {
            presenter.subtractGoldProp(needGoldCount)
        }
        refreshGoldView()
    }

    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // While either view still has an unfinished animation, the call returns without running
        // animationEnd, so a dismiss made during the enter animation does not close the dialog.
        if ((mLLRoot.animation != null && !mLLRoot.animation.hasEnded())
            || mLLContent.animation != null && !mLLContent.animation.hasEnded()
        ) {
            return
        }

        val startAlpha = if (isShow) 0.0f else 1f
        val endAlpha = if (isShow) 1.0f else 0f
        val alphaAnimation: Animation = AlphaAnimation(startAlpha, endAlpha)
        alphaAnimation.duration = 600
        // Only the background fade carries the end listener, so animationEnd fires after its 600
        // ms, even though the content animation runs for the same time.
        alphaAnimation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(animation: Animation?) {
                super.onAnimationEnd(animation)
                animationEnd()
            }
        })
        mViewBg.startAnimation(alphaAnimation)

        if (isShow) {
            // The root is made visible only here, since show() set it to INVISIBLE to keep the
            // content from appearing before it slides in.
            mLLRoot.visibility = View.VISIBLE
            val animation: Animation =
                AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
            animation.duration = 600
            animation.interpolator =
                SpringInterpolator()
            mLLContent.startAnimation(animation)
        } else {
            val animation: Animation =
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            animation.duration = 600
            animation.interpolator = AnticipateInterpolator()
            mLLContent.startAnimation(animation)
        }

    }

    /**
     * The real close and the listener notification are delayed until the exit fade ends.
     */
    override fun dismiss() {
        startAnimation(false) {
            super.dismiss()
            mListener?.onPropDialogDismiss()
        }
    }

    fun showMagicWand(listener: OnPropDialogListener) {
        mListener = listener
        mType = TYPE_MAGIC_WAND
        show()
    }

    fun showMagicGun(listener: OnPropDialogListener) {
        mListener = listener
        mType = TYPE_MAGIC_GUN
        show()
    }

    fun showTimeCharged(listener: OnPropDialogListener) {
        mListener = listener
        mType = TYPE_TIME_CHARGED
        show()
    }

    /**
     * Called through OnGoldDialogListener so the balance label can be redrawn when gold changes
     * outside this dialog.
     */
    override fun onGoldChange() {
        refreshGoldView()
    }

    override fun onInitListener() {
        super.onInitListener()
        addClickListener(*intArrayOf(R.id.view_bg, R.id.rl_content, R.id.iv_close, R.id.ll_btn, R.id.ll_buy_1, R.id.ll_buy_2))
        // On the first show the root may have no size yet, so the enter animation waits for a
        // layout pass with a non-zero size, then the listener removes itself so the animation runs
        // only once.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) { }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // The content width is a dimension resource plus 80 dp, and it is handed to AppAdapterUtil
        // with three fixed ratios.
        val width = (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_244_330) +
                ScreenUtils.dip2px(80f)).toInt()
        AppAdapterUtil.adapterWidth(findViewById(R.id.rl_content), width, 0.8611111f, 1f, 0.6666667f)
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        // rl_content is registered as clickable but has no branch here, so clicks on the content
        // area do nothing while clicks on view_bg close the dialog.
        when (view?.id) {
            R.id.view_bg -> {
                dismiss()
            }
            R.id.iv_close -> {
                MusicUtil.playClick()
                dismiss()
            }
            R.id.ll_buy_1 -> {
                MusicUtil.playClick()
                when (mType) {
                    TYPE_MAGIC_WAND -> {
                        goldTranslateProp(800) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "3ua7m8", null)
                                PropPresenter.addWandProp(10)
                                PropTipDialog(mContext, hideNavigation).showWandProp(
                                    context.getString(R.string.draw_buy_prop_success), 10)
                            }
                        }

                    }
                    TYPE_MAGIC_GUN -> {
                        goldTranslateProp(4000) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "gaqliu", null)
                                PropPresenter.addGunProp(10)
                                PropTipDialog(mContext, hideNavigation).showGunProp(
                                    context.getString(R.string.draw_buy_prop_success), 10)
                            }
                        }
                    }
                    TYPE_TIME_CHARGED -> {
                        goldTranslateProp(1600) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "rzaftx", null)
                                PropPresenter.addTimeProp(10)
                                PropTipDialog(mContext, hideNavigation).showTimeProp(
                                    context.getString(R.string.draw_buy_prop_success), 10)
                            }
                        }
                    }
                }
                // This runs after goldTranslateProp has finished, whether the purchase succeeded
                // or ClueDialog was opened.
                mListener?.onPropChange(mType)
            }
            R.id.ll_buy_2 -> {
                // Prices here are the single-unit ones from initProp: 100, 500 and 200 gold.
                when (mType) {
                    TYPE_MAGIC_WAND -> {
                        goldTranslateProp(100) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "j0jre0", null)
                                PropPresenter.addWandProp(1)
                                PropTipDialog(mContext, hideNavigation).showWandProp(
                                    context.getString(R.string.draw_buy_prop_success), 1)
                            }
                        }
                    }
                    TYPE_MAGIC_GUN -> {
                        goldTranslateProp(500) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "9ockck", null)
                                PropPresenter.addGunProp(1)
                                PropTipDialog(mContext, hideNavigation).showGunProp(
                                    context.getString(R.string.draw_buy_prop_success), 1)
                            }
                        }
                    }
                    TYPE_TIME_CHARGED -> {
                        goldTranslateProp(200) {
                            if (it) {
                                sdkX.trackEvent(EventEndPoint.ADJUST, "g9dd42", null)
                                PropPresenter.addTimeProp(1)
                                PropTipDialog(mContext, hideNavigation).showTimeProp(
                                    context.getString(R.string.draw_buy_prop_success), 1)
                            }
                        }
                    }
                }
                mListener?.onPropChange(mType)
            }


            // The bundle grants 3 of each prop for 1800 gold, the same figures shown by
            // initTopSuperInfo.
            R.id.ll_btn -> {
                MusicUtil.playClick()
                goldTranslateProp(1800) {
                    if (it) {
                        sdkX.trackEvent(EventEndPoint.ADJUST, "vxggmx", null)
                        PropPresenter.addWandProp(3)
                        PropPresenter.addGunProp(3)
                        PropPresenter.addTimeProp(3)
                        PropTipDialog(mContext, hideNavigation).showGetSuccess(
                            context.getString(R.string.draw_buy_prop_success), 3, 3, 3)
                        // TYPE_ALL signals that every prop type changed. Unlike the single-prop
                        // buttons, this fires only on success.
                        mListener?.onPropChange(TYPE_ALL)
                    }
                }

            }
        }
    }

    /**
     * super.show() runs first so that the layout is set up before any view is looked up; the
     * labels are refreshed on every show because mType may differ from the last one.
     */
    override fun show() {
        super.show()
        initTouchListener()
        refreshGoldView()
        initTopSuperInfo()
        initProp()

        mLLRoot.visibility = View.INVISIBLE
        // On a later show the root already has a size and the layout listener is gone, so the
        // animation is started here.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) { }
        }
    }

    companion object {

        /**
         * TYPE_ALL is only passed to onPropChange after a bundle purchase and is never stored in
         * mType, while the other three select the single-item rows.
         */
        const val TYPE_ALL = 0
        const val TYPE_MAGIC_WAND = 1
        const val TYPE_MAGIC_GUN = 2
        const val TYPE_TIME_CHARGED = 3
    }
}
