/*
 * Shows the in-game pause menu as a dialog that fades its background and slides its content panel
 * in, then slides it out before the underlying dialog closes. show() resets the exit flag,
 * attaches press-state touch listeners to the three action buttons, and starts the entry animation
 * if the root already has a size. Otherwise, a one-shot layout listener added in onInitListener
 * starts it once the root is measured. onUnDoubleClickView either closes the dialog and notifies
 * the OnGamePauseDialogListener, or flips a music, sound or vibration flag in SPConfig and
 * refreshes that toggle's icon.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.AnticipateInterpolator

import androidx.appcompat.widget.AppCompatImageView

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.interpolator.SpringInterpolator
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.util.AppAdapterUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.ixtafen.draw.puzzle.util.VibratorUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.device.VibratorUtil
import com.zaldelia.utils.imp.AnimationListenerImp

/**
 * 暂停弹窗
 */
class GamePauseDialog(context: Context) : BaseEWDialog(
    context, R.layout.dialog_game_pause, true
) {
    /**
     * show() sets the root to INVISIBLE, and the entry animation sets it back to VISIBLE. A
     * nonzero width and height on the root is what tells the code that layout has happened.
     */
    private val mLLRoot by lazy { findViewById<View>(R.id.rl_root) }
    /**
     * The fade runs on this view, and only the end of the fade invokes the animationEnd callback.
     */
    private val mViewBg by lazy { findViewById<View>(R.id.view_bg) }
    private val mLLContent by lazy { findViewById<View>(R.id.rl_content) }
    /**
     * This is set only by show(listener). If it is null, the buttons still dismiss the dialog but
     * nothing is notified.
     */
    private var mListener: OnGamePauseDialogListener? = null
    /**
     * Every touch on the decor view is forwarded here from onInitListener.
     */
    private val mButtonTouchManager: ButtonTouchManager by lazy { ButtonTouchManager() }
    /**
     * This is true from the first dismiss() until the next show(). A repeated dismiss() therefore
     * skips clearing animations, so startAnimation sees the running exit animation and returns,
     * and super.dismiss() runs only once.
     */
    private var mIsExiting = false

    private fun setViewTouchListener(
        paddingTop: Int, id: Int,
        colorNormal: Int, colorPressed: Int,
    ) {
        val view = findViewById<View>(id)
        view.let {
            val listener = ButtonTouchClickListener(
                it, paddingTop,
                colorNormal, colorPressed
            )
            it.setOnTouchListener(listener)
            mButtonTouchManager.addView(listener)
        }
    }

    /**
     * The background fade and the content slide run together. It returns without calling
     * animationEnd if the root or the content still has an unfinished animation, so callers that
     * need a fresh start must clearAnimation() first.
     */
    private fun startAnimation(isShow: Boolean, animationEnd: () -> Unit) {
        if (mLLRoot.animation != null && !mLLRoot.animation.hasEnded()) {
            return
        }
        if (mLLContent.animation != null && !mLLContent.animation.hasEnded()) {
            return
        }
        // 创建透明度渐变动画
        val alphaAnimation = AlphaAnimation(
            if (isShow) 0f else 1f,
            if (isShow) 1f else 0f
        )
        // All three durations are 600 ms, so the fade, whose end triggers the callback, finishes
        // together with the content slide.
        alphaAnimation.duration = 600 // 设置动画的持续时间，单位为毫秒

        alphaAnimation.setAnimationListener(object : AnimationListenerImp {
            override fun onAnimationEnd(p0: Animation?) {
                super.onAnimationEnd(p0)
                animationEnd.invoke()
            }

        })

        // 启动渐变动画
        mViewBg.startAnimation(alphaAnimation)

        if (isShow) {
            // show() keeps the root INVISIBLE until this point.
            mLLRoot.visibility = View.VISIBLE

            // 弹出界面动画
            val springAnimation =
                AnimationUtils.loadAnimation(mContext, R.anim.enter_from_top)
            springAnimation.duration = 600
            springAnimation.interpolator = SpringInterpolator()
            mLLContent.startAnimation(springAnimation)
        } else {
            // 弹出界面动画
            val springAnimation =
                AnimationUtils.loadAnimation(mContext, R.anim.exit_from_bottom)
            springAnimation.duration = 600
            // An AnticipateInterpolator first moves backward and then moves forward, so the panel
            // pulls back briefly before it exits.
            springAnimation.interpolator = AnticipateInterpolator()
            mLLContent.startAnimation(springAnimation)
        }
    }

    /**
     * The dismissal is animated, and super.dismiss() runs only when the exit fade ends.
     */
    override fun dismiss() {
        if (!mIsExiting) {
            // Clearing is needed because startAnimation refuses to run while the entry animations
            // are still going. A tap during entry would otherwise leave the dialog open.
            mLLContent.clearAnimation()
            mViewBg.clearAnimation()
        }
        mIsExiting = true
        startAnimation(false) {
            super.dismiss()
        }
    }

    override fun onInitListener() {
        super.onInitListener()
        // The handler returns false, so the event still reaches the child views after the manager
        // sees it.
        window?.decorView?.setOnTouchListener { _, event ->
            mButtonTouchManager.onTouch(event)
            false
        }
        // The back key acts like Continue: it starts the animated dismiss, calls the listener
        // right away without waiting for the animation, and consumes the key.
        setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dismiss()
                mListener?.onPauseDialogContinue()
                return@setOnKeyListener true
            }
            return@setOnKeyListener false
        }
        // rl_content has no branch in onUnDoubleClickView, so clicks on it do nothing there.
        addClickListener(
            *intArrayOf(
                R.id.view_bg, R.id.rl_content,
                R.id.ll_continue, R.id.ll_restart,
                R.id.ll_home, R.id.iv_music,
                R.id.iv_sound, R.id.iv_vir
            )
        )
        addClickListener(*intArrayOf(R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5))

        // This covers the case where show() found the root unmeasured. The first layout pass with
        // a nonzero root size starts the entry animation, and the listener then removes itself.
        window?.decorView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View?, left: Int, top: Int,
                right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int,
                oldRight: Int, oldBottom: Int
            ) {
                if (mLLRoot.width > 0 && mLLRoot.height > 0) {
                    startAnimation(true) {
                    }
                    window?.decorView?.removeOnLayoutChangeListener(this)
                }
            }
        })
    }

    /**
     * Sizes the content panel and sets each toggle icon from its current SPConfig flag.
     */
    override fun onInitView() {
        super.onInitView()
        // 适配
        val defWidth = (mContext.resources.getDimensionPixelOffset(R.dimen.draw_size_264_350) +
                ScreenUtils.dip2px(60f)).toInt()
        val contentView = findViewById<View>(R.id.rl_content)
        AppAdapterUtil.adapterWidth(
            contentView,
            defWidth,
            0.8611111f,
            1f,
            0.6666667f
        )
        // On a device without a vibrator, the whole ll_vir row is hidden, and iv_vir is never
        // given an icon.
        if (!VibratorUtil.hasVibrator(mContext)) {
            findViewById<View>(R.id.ll_vir)
                .visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_vir).setImageResource(
                if (SPConfig.IS_OPEN_VIBRATE.value) R.drawable.ic_vir_start_selector
                else R.drawable.ic_vir_pause_selector
            )
        }
        findViewById<AppCompatImageView>(R.id.iv_music)
            .setImageResource(
                if (SPConfig.IS_OPEN_MUSIC.value) R.drawable.ic_music_start_selector
                else R.drawable.ic_music_pause_selector
            )
        findViewById<AppCompatImageView>(R.id.iv_sound)
            .setImageResource(
                if (SPConfig.IS_OPEN_SOUND.value) R.drawable.ic_sound_start_selector
                else R.drawable.ic_sound_pause_selector
            )
    }

    override fun onUnDoubleClickView(v: View?) {
        super.onUnDoubleClickView(v)
        // A null view ends the handling with no action.
        val id = v?.id ?: return
        when (id) {
            // Tapping the background behaves like Continue, except that it plays no click sound.
            R.id.view_bg -> {
                dismiss()
                mListener?.onPauseDialogContinue()
            }

            R.id.ll_continue -> {
                MusicUtil.playClick()
                dismiss()
                mListener?.onPauseDialogContinue()
            }

            R.id.ll_restart -> {
                MusicUtil.playClick()
                dismiss()
                mListener?.onPauseDialogRestart()
            }

            R.id.ll_home -> {
                MusicUtil.playClick()
                // This bypasses the exit animation, so the dialog closes immediately, before
                // onPauseDialogHome runs, and mIsExiting stays false.
                super.dismiss() // 因为有动画了
                mListener?.onPauseDialogHome()
            }

            R.id.iv_music -> { // 背景音乐
                // The old value decides the action. If music was on, the BGM stops. If it was off,
                // an event is tracked and the BGM plays. The icon is then read from the new value.
                val bool = SPConfig.IS_OPEN_MUSIC.value
                SPConfig.IS_OPEN_MUSIC.value = !bool
                if (bool) {
                    MusicUtil.stopBGM()
                } else {
                    sdkX.trackEvent(EventEndPoint.ADJUST, "docj8d", null)
                    MusicUtil.playBgm()
                }
                findViewById<AppCompatImageView>(R.id.iv_music).setImageResource(
                    if (SPConfig.IS_OPEN_MUSIC.value) R.drawable.ic_music_start_selector
                    else R.drawable.ic_music_pause_selector
                )
            }

            R.id.iv_sound -> { // 游戏音效
                // Only the stored flag and the icon change here. No playback call is made.
                SPConfig.IS_OPEN_SOUND.value = !SPConfig.IS_OPEN_SOUND.value
                findViewById<AppCompatImageView>(R.id.iv_sound).setImageResource(
                    if (SPConfig.IS_OPEN_SOUND.value) R.drawable.ic_sound_start_selector
                    else R.drawable.ic_sound_pause_selector
                )
            }

            R.id.iv_vir -> { // 震动
                // The vibration fires before the flag flips, so it happens both when turning
                // vibration on and when turning it off.
                VibratorUtils.vibrator(mContext, 100)
                SPConfig.IS_OPEN_VIBRATE.value = !SPConfig.IS_OPEN_VIBRATE.value
                findViewById<AppCompatImageView>(R.id.iv_vir).setImageResource(
                    if (SPConfig.IS_OPEN_VIBRATE.value) R.drawable.ic_vir_start_selector
                    else R.drawable.ic_vir_pause_selector
                )
            }

            R.id.bt_1, R.id.bt_2, R.id.bt_3, R.id.bt_4, R.id.bt_5 -> {
                clickTestTrackButton(id)
            }
        }
    }

    private fun clickTestTrackButton(id: Int) {
    }

    /**
     * The listener must be stored before showing so that button callbacks can reach it. The
     * ll_track row is revealed only when Config.SHOW_TRACK is set.
     */
    fun show(listener: OnGamePauseDialogListener) {
        this.mListener = listener
        if (Config.SHOW_TRACK) {
            findViewById<View>(R.id.ll_track).visibility = View.VISIBLE
        }
        this.show()
    }

    override fun show() {
        // Resetting the flag lets the next dismiss() clear any running animations before the exit
        // starts.
        mIsExiting = false
        super.show()
        // A 4dp stroke, converted to pixels, becomes the paddingTop for each button's touch
        // listener.
        val strokeWidth = ScreenUtils.dip2px(4f).toInt()
        this.setViewTouchListener(
            strokeWidth, R.id.ll_continue,
            R.drawable.btn_green_default, R.drawable.btn_green_pressed
        )
        this.setViewTouchListener(
            strokeWidth, R.id.ll_restart,
            R.drawable.btn_blue__default, R.drawable.btn_blue__pressed
        )
        this.setViewTouchListener(
            strokeWidth, R.id.ll_home,
            R.drawable.btn_blue__default, R.drawable.btn_blue__pressed
        )

        mLLRoot.visibility = View.INVISIBLE
        // If the root is already laid out, the entry animation starts now. Otherwise, the
        // layout-change listener starts it.
        if (mLLRoot.width > 0 && mLLRoot.height > 0) {
            startAnimation(true) {
            }
            return
        }

    }
}
