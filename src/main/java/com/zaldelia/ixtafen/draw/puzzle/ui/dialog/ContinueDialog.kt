/*
 * Shows a modal offer to continue a game, with a five-second countdown ring. The player can watch
 * a video ad (or an interstitial as a fallback) to continue, or can restart, or can let the timer
 * run out. On show, the root stays hidden until it has a size; then the background fades in and
 * the content springs down, and the countdown starts when the fade ends. VariableTimeDown reports
 * ticks back through onTimeChange and onTimeOver. Ad results either restart the countdown or
 * dismiss the dialog and notify the listener. Only show(listener) sets the listener that receives
 * these outcomes.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.Path
import android.graphics.RectF
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator
import androidx.appcompat.widget.AppCompatTextView
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.ads
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.timer.OnTimeDownListener
import com.zaldelia.ixtafen.draw.puzzle.timer.VariableTimeDown
import com.zaldelia.ixtafen.draw.puzzle.ui.view.TimeDownView
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.imp.AnimationListenerImp
import java.util.Locale

class ContinueDialog(context: Context) : BaseEWDialog(context, R.layout.dialog_contiune, true), OnTimeDownListener {
    companion object {
        /**
         * 5 * 1000 = 5000 ms; onTimeChange writes the remaining seconds as "5 - …", so that text
         * depends on this value.
         */
        private const val COUNT_TIME: Long = 5 * 1000//倒计时时间(ms)
    }

    private var mListener: OnContinueDialogListener? = null

    private val mLLRoot: View by lazy { findViewById(R.id.rl_root) }
    private val mViewBg: View by lazy { findViewById(R.id.view_bg) }
    private val mLLContent: View by lazy { findViewById(R.id.rl_content) }
    private val mButtonTouchManager: ButtonTouchManager by lazy { ButtonTouchManager() }
    private val mTimeDownView: TimeDownView by lazy { findViewById(R.id.view_time_down) }
    /**
     * The countdown calls back into this dialog, which implements OnTimeDownListener.
     */
    private val mVariableTimeDown: VariableTimeDown by lazy { VariableTimeDown(this) }

    private fun initTimeView() {
        val path = Path()
        // A sweep just short of a full circle, starting at 270 degrees (the top of the 50x50 box).
        path.addArc(RectF(0f, 0f, 50f, 50f), 270f, 359.999f)
        mTimeDownView.setPath(path)
        // Text is 40dp on phones and 50dp on pads; the stroke below is 2dp and 4dp.
        val textSize = if (!ScreenUtils.isPad()) {
            ScreenUtils.dip2px(40f)
        } else {
            ScreenUtils.dip2px(50f)
        }
        mTimeDownView.setTextSize(textSize)
        mTimeDownView.setProgress(0f)
        val pathWidth = if (ScreenUtils.isPad()) {
            ScreenUtils.dip2px(4f)
        } else {
            ScreenUtils.dip2px(2f)
        }
        mTimeDownView.setStrokeWidth(pathWidth)
        val c = Color.parseColor("#88D4EC")
        mTimeDownView.setPathColor(c)
        mTimeDownView.setTextColor(Color.WHITE)
        val tvTime = findViewById<AppCompatTextView>(R.id.tv_time)
        val desc = mContext.getString(R.string.draw_add_game_time)
        // Fills the placeholder in draw_add_game_time with "30" followed by the draw_title_move
        // text.
        val format = String.format(Locale.getDefault(),
                desc,
                "30" + mContext.getString(R.string.draw_title_move))
        tvTime.text = format
    }

    private fun onAdCallback(adResult: AdResult, isInterstitial: Boolean) {
        // Only REWARD counts for a video ad, while an interstitial also counts on COMPLETE; any
        // other result restarts the stopped countdown.
        if (!(adResult == AdResult.REWARD || (isInterstitial && adResult == AdResult.COMPLETE))) {
            //未获得奖励，重新开始倒计时
            mTimeDownView.post {
                mVariableTimeDown.restart()
            }
            return
        }
        // isShowing is checked again inside post because the dialog may close before the posted
        // block runs; the listener is notified in either case.
        if (isShowing) {
            mTimeDownView.post {
                if (isShowing) {
                    dismiss()
                }
                mListener?.onContinueDialogRewarded()
            }
        }
    }

    private fun setViewTouchListener(paddingTop: Int, id: Int, normalId: Int, pressedId: Int) {
        findViewById<View>(id).apply {
            val buttonTouchClickListener: ButtonTouchClickListener = ButtonTouchClickListener(this, paddingTop, normalId, pressedId)
            setOnTouchListener(buttonTouchClickListener)
            // show() calls this on every show, so each show adds another listener entry to the
            // manager.
            mButtonTouchManager.addView(buttonTouchClickListener)
        }
    }

    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        // An enter or exit animation still running on the root or content makes a show call a no-op.
        // A dismiss replaces any running animation, so the entrance's end callback does not run and
        // the exit still ends in super.dismiss.
        if (isShow && ((mLLRoot.animation != null && !mLLRoot.animation.hasEnded()) || (mLLContent.animation != null && !mLLContent.animation.hasEnded()))) {
            return
        }
        // The background alpha animation drives the callback, which starts the countdown on show
        // or runs super.dismiss on hide; all three animations last 600 ms, so they finish
        // together.
        val animation = AlphaAnimation(if (isShow) 0f else 1f, if (isShow) 1f else 0f).apply {
            duration = 600
            setAnimationListener(object : AnimationListenerImp {
                override fun onAnimationEnd(animation: Animation?) {
                    super.onAnimationEnd(animation)
                    animationEnd.invoke()
                }
            })
        }
        mViewBg.startAnimation(animation)
        if (isShow) {
            // show() sets the root INVISIBLE first, so nothing appears before the entrance begins.
            mLLRoot.visibility = View.VISIBLE

            //入场动画
            AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top).apply {
                duration = 600
                interpolator = SpringInterpolator()
                mLLContent.startAnimation(this)
            }
        } else {
            //退场动画
            AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom).apply {
                duration = 600
                interpolator = AnticipateInterpolator()
                mLLContent.startAnimation(this)
            }
        }
    }

    private fun watchVideo() {
        // There is no else branch: with no ad and no network, a tap does nothing and the countdown
        // keeps running.
        when {
            ads.hasAd(AdType.VIDEO) -> {
                //有视频广告可以显示
                mVariableTimeDown.stop()
                ads.showAd(AdType.VIDEO) { adResult -> onAdCallback(adResult, false) }
            }
            ads.hasAd(AdType.INTERSTITIAL) -> {
                //无视频广告，但有插屏广告可显示
                mVariableTimeDown.stop()
                ads.showAd(AdType.INTERSTITIAL) { adResult -> onAdCallback(adResult, true) }
            }
            AppUtil.hasNet(mContext) -> {
                //有网无广告,按默认继续游戏
                mVariableTimeDown.stop()
                // With network but no ad loaded, the player is let through as if rewarded.
                dismiss()
                mListener?.onContinueDialogRewarded()
            }
        }
    }

    override fun dismiss() {
        // Dismissal is asynchronous: super.dismiss runs only after the 600 ms exit fade ends.
        mVariableTimeDown.stop()
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        //触摸事件交给按钮触摸管理
        window?.decorView?.run {
            // Returning false lets the dialog still handle the event after the manager has seen
            // it.
            setOnTouchListener { _, event ->
                mButtonTouchManager.onTouch(event)
                false
            }
        }
        //返回键点击事件不响应
        this.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        // Clicks on these ids arrive in onUnDoubleClickView.
        addClickListener(R.id.ll_video, R.id.ll_restart)

        //布局完成后开始入场动画和倒计时
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                // The listener waits until the root has a nonzero size, starts the entrance once
                // and then removes itself; if show() has already started it, startAnimation
                // returns early.
                if (mLLRoot.width <= 0 || mLLRoot.height <= 0) {
                    return
                }
                startAnimation(true) {
                    mVariableTimeDown.start(COUNT_TIME, 10)
                }
                window?.decorView?.removeOnLayoutChangeListener(this)
            }
        })
    }


    override fun onInitView() {
        super.onInitView()
        //视频按钮和重玩按钮
        findViewById<View>(R.id.rl_content).apply {
            AppAdapterUtil.adapterWidth(this, 0.8611111f, 1f, 2f / 3f)
        }
        findViewById<View>(R.id.ll_video).apply {
            // 249f / 498f is 0.5; the restart button gets the same arguments.
            AppAdapterUtil.adapterWidth(this, 249f / 498f, 1f, 2f / 3f)
        }
        findViewById<View>(R.id.ll_restart).apply {
            AppAdapterUtil.adapterWidth(this, 249f / 498f, 1f, 2f / 3f)
        }
        // Posted so that the video button has been measured; the restart button is then given the
        // same height, and this is skipped if the height is still 0.
        this.window?.decorView?.post {
            findViewById<View>(R.id.ll_video).apply {
                if (height <= 0) {
                    return@post
                }
                val videoHeight = height
                this@ContinueDialog.findViewById<View>(R.id.ll_restart).apply {
                    AppAdapterUtil.setViewHeight(this, videoHeight)
                }
            }
        }

        //倒计时视图的大小
        findViewById<View>(R.id.view_time_down).apply {
            AppAdapterUtil.adapterSize(this, 1f / 3f, 1f, 2f / 3f, 1f / 3f, 1f, 2f / 3f)
        }
    }

    override fun onTimeChange(countTime: Long, progressTime: Long) {
        // Progress is the fraction of time left, for example 5000 ms and 1200 elapsed give 3800 /
        // 5000 = 0.76; the text uses integer division, 5 - 1200 / 1000 = 4.
        mTimeDownView.setProgress((countTime - progressTime) * 1.0f / countTime)
        mTimeDownView.setText("${5 - progressTime / 1000}")
    }

    /**
     * The ring is forced to empty and "0" so that it ends exactly at zero.
     */
    override fun onTimeOver(countTime: Long) {
        mTimeDownView.setProgress(0f)
        mTimeDownView.setText("0")
        if (isShowing) {
            mVariableTimeDown.stop()
            // Timeout skips the exit animation by calling super.dismiss directly, then reports
            // onContinueTimeDownEnd.
            super.dismiss()
            mListener?.onContinueTimeDownEnd()
        }
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        when (v?.id) {
            R.id.ll_video -> {
                MusicUtil.playClick()
                watchVideo()
            }
            R.id.ll_restart -> {
                MusicUtil.playClick()
                dismiss()
                // The listener is notified at once, while the exit animation is still playing.
                mListener?.onContinueDialogRestart()

            }
        }
    }

    fun show(listener: OnContinueDialogListener) {
        // The plain show() keeps whatever listener was stored by an earlier call.
        mListener = listener
        show()
    }

    override fun show() {
        super.show()
        initTimeView()
        setViewTouchListener((ScreenUtils.dip2px(4f)).toInt(), R.id.ll_video, R.drawable.btn_green_default, R.drawable.btn_green_pressed)
        mLLRoot.visibility = View.INVISIBLE
        // If the root already has a size, the entrance starts here; otherwise the layout listener
        // from onInitListener starts it.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
                //开始计时
                mVariableTimeDown.start(COUNT_TIME, 10)
            }
        }
    }
}
