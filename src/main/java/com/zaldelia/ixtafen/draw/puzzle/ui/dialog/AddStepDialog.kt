/*
 * Shows a modal dialog that grants extra steps, either by spending one owned time prop or by
 * paying 200 gold. A caller picks the mode with showBuyPropState or showUseState. Each sets
 * mDialogState and mListener, fills the views and then calls show. The buy button handler reads
 * mDialogState to choose which count to check and subtract before it notifies the listener with
 * that same state. The entry animation starts once the root has a nonzero size, either directly
 * from show or from a one-shot layout listener on the decor view.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.View.OnLayoutChangeListener
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import java.util.Locale

class AddStepDialog(private val context: Activity) : BaseEWDialog(
    context, R.layout.dialog_add_step, true
), OnGoldDialogListener {

    private val mLLRoot: View by lazy {
        findViewById(R.id.rl_root)
    }
    private val mViewBg: View by lazy {
        findViewById(R.id.view_bg)
    }
    private val mLLContent: View by lazy {
        findViewById(R.id.rl_content)
    }
    private val mButtonTouchManager by lazy {
        ButtonTouchManager()
    }

    /**
     * Set only by the two show methods, so one of them must run before close or buy is tapped, or
     * reading it throws.
     */
    private lateinit var mListener: OnAddStepDialogListener
    /**
     * Whichever show method ran last decides this mode, and onAddStep receives the same value.
     */
    private var mDialogState = STATE_USE_PROP

    /**
     * Keeps the gold count in tv_top_title current when gold changes while the dialog is open.
     */
    override fun onGoldChange() {
        refreshGoldView()
    }

    private fun refreshGoldView(){
        findViewById<AppCompatTextView>(R.id.tv_top_title).text = PropPresenter.getGoldCount().toString()
    }

    override fun onInitListener() {
        super.onInitListener()
        // Returning true consumes the back key, so the dialog stays open until close or a
        // successful buy dismisses it.
        setOnKeyListener { _,keyCode,_->
            keyCode == KeyEvent.KEYCODE_BACK
        }

        // Returning false lets the touch continue through normal dispatch, so the manager only
        // observes it alongside the buttons' own listeners.
        window?.decorView?.setOnTouchListener { _, event ->
             mButtonTouchManager.onTouch(event)
            false
        }

        addClickListener(R.id.ll_buy, R.id.iv_close, R.id.view_bg,R.id.rl_content)
        // One-shot listener: it waits until the root has a positive width and height, starts the
        // show animation once, and removes itself so later layout passes don't restart it.
        window?.decorView?.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int,
            ) {
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {}
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }

            }
        })
    }

    override fun onInitView() {
        super.onInitView()
        // The target width is the dimension resource plus 80 dp converted to pixels.
        val width = (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_244_330) + ScreenUtils.dip2px(80f)).toInt()
        AppAdapterUtil.adapterWidth(findViewById(R.id.rl_content), width, 0.86111111f, 1.0f, 2.0f / 3)
    }

    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.iv_close -> {
                MusicUtil.playClick()
                mListener.onAddStepDialogDismiss()
                dismiss()
            }
            R.id.ll_buy -> {
                MusicUtil.playClick()
                if (isShowing) {
                    // In buy mode, 250 gold becomes 50 and the listener gets STATE_BUY_PROP. With
                    // 150 gold nothing is subtracted, a ClueDialog opens, and this dialog stays
                    // open.
                    if (mDialogState == STATE_BUY_PROP) {
                        //购买道具
                        if (PropPresenter.getGoldCount() >= 200){
                            PropPresenter.subtractGoldProp(200)
                            mListener.onAddStep(mDialogState)
                            dismiss()
                        }else{
                            ClueDialog(context, true).show(this)
                        }

                    } else {
                        //使用已存在道具
                        if (PropPresenter.getTimePropCount() > 0){
                            // In use mode with zero props, nothing is subtracted, the listener is
                            // not called, and the dialog stays open.
                            PropPresenter.subtractTimeProp(1)
                            mListener.onAddStep(mDialogState)
                            dismiss()
                        }
                    }

                }
            }
        }
    }

    /**
     * Gives the view a pressed-state touch listener and also registers that listener with the
     * manager, which receives the decor view's touches.
     */
    private fun setViewTouchListener(bottomSize: Int, bgViewId: Int, bgViewRes: Int, bgPressedRes: Int) {
        val bgView = findViewById<View>(bgViewId)!!
        val touchClickListener1 =
            ButtonTouchClickListener(bgView, bottomSize, bgViewRes, bgPressedRes)
        bgView.setOnTouchListener(touchClickListener1)
        mButtonTouchManager.addView(touchClickListener1)
    }


    override fun show() {
        super.show()
        setViewTouchListener(
            ScreenUtils.dip2px(4.0f).toInt(),
            R.id.ll_buy,
            R.drawable.btn_green_default,
            R.drawable.btn_green_pressed
        )
        val tvUseTip: TextView = findViewById<AppCompatTextView>(R.id.tv_use_tip)
        tvUseTip.text = String.format(
            Locale.getDefault(),
            mContext.getString(R.string.draw_game_use_step),
            3
        )

        // Stay hidden until laid out; otherwise the layout listener starts the animation
        mLLRoot.visibility = View.INVISIBLE
        // The root already has a size only if it was laid out before. In that case the animation
        // starts here instead of waiting for a layout pass.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
            }
        }
    }

    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // Runs only when neither the root nor the content is mid-animation, so a call during the
        // 600 ms run is dropped and its animationEnd never fires.
        if ((mLLRoot.animation == null || mLLRoot.animation.hasEnded()) && (mLLContent.animation == null || mLLContent.animation.hasEnded())) {
            // Fades the background from 0 to 1 when showing and from 1 to 0 when hiding.
            val alphaAnimation = AlphaAnimation(
                if (isShow) 0f else 1f,
                if (!isShow) 0f else 1f
            )
            alphaAnimation.duration = 600
            alphaAnimation.setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    // The callback is tied to the background fade, and it ends together with the
                    // content animation because both last 600 ms.
                    animationEnd()
                }
            })
            mViewBg.startAnimation(alphaAnimation)
            if (isShow) {
                // Undoes the INVISIBLE set in show, at the same moment the content starts sliding
                // in.
                mLLRoot.visibility = View.VISIBLE
                val animShow = AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
                animShow.duration = 600
                animShow.interpolator = SpringInterpolator()
                mLLContent.startAnimation(animShow)
            } else {
                val animHide = AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
                animHide.duration = 600
                animHide.interpolator = AnticipateInterpolator()
                mLLContent.startAnimation(animHide)
            }
        }
    }

    override fun dismiss() {
        super.dismiss()
    }


    fun showBuyPropState(listener: OnAddStepDialogListener) {
        mDialogState = STATE_BUY_PROP
        mListener = listener
        findViewById<View>(R.id.ll_gold).visibility = View.VISIBLE
        findViewById<View>(R.id.iv_gold_flag).visibility = View.VISIBLE
        findViewById<View>(R.id.tv_prop).visibility = View.GONE
        // This fixed price label matches the 200 checked and subtracted in the buy handler.
        findViewById<AppCompatTextView>(R.id.tv_gold_1).text = "200"
        refreshGoldView()
        show()
    }

    fun showUseState(listener: OnAddStepDialogListener) {
        mDialogState = STATE_USE_PROP
        mListener = listener
        findViewById<View>(R.id.ll_gold).visibility = View.GONE
        findViewById<View>(R.id.iv_gold_flag).visibility = View.GONE
        findViewById<View>(R.id.tv_prop).visibility = View.VISIBLE
        findViewById<AppCompatTextView>(R.id.tv_prop).text = PropPresenter.getTimePropCount().toString()
        // In use mode the button label reuses tv_gold_1, and tv_prop shows how many time props are
        // owned.
        findViewById<AppCompatTextView>(R.id.tv_gold_1).text = mContext.getString(R.string.draw_game_use_prop)
        show()
    }

    companion object {
        const val STATE_USE_PROP = 1
        const val STATE_BUY_PROP = 2
    }
}
