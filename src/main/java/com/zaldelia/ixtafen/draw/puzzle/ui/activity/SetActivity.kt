/*
 * Builds the settings screen: music, sound and vibration toggles backed by SPConfig values, plus
 * rows for policy pages, rating, feedback, sharing, the tutorial and an ad card. Toggle icons are
 * first drawn from the stored values, and each tap flips the stored value and then redraws the
 * icon from it. Five blue button rows get a ButtonTouchClickListener each, registered with one
 * shared ButtonTouchManager. The activity also forwards every dispatched touch event to that
 * manager. All clicks arrive through onUnDoubleClickView and are told apart by view id.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchClickListener
import com.zaldelia.ixtafen.draw.puzzle.listener.ButtonTouchManager
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.base.BaseDefaultActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.SharedDialog
import com.zaldelia.ixtafen.draw.puzzle.util.AppUtil
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.ixtafen.draw.puzzle.util.VibratorUtils
import com.zaldelia.utils.PackageUtils
import com.zaldelia.utils.ScreenUtils
import com.zaldelia.utils.WindowUtil
import com.zaldelia.utils.device.VibratorUtil

class SetActivity : BaseDefaultActivity() {

    /**
     * Shared by setViewTouchListener, which registers listeners here, and by dispatchTouchEvent,
     * which feeds it every touch event; the lazy delegate creates it on first use.
     */
    private val mButtonTouchManager by lazy { ButtonTouchManager() }

    companion object {
        /**
         * Starts the screen with a plain intent and no extras, so nothing needs to be set up
         * before calling.
         */
        fun open(context: Context) {
            context.startActivity(Intent(context, SetActivity::class.java))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_set

    /**
     * The open and finish pairs mirror each other: enter_from_left is first when opening,
     * exit_to_left is second when finishing, and empty_anim fills the other slot.
     */
    override fun getOpenAnimId(): IntArray = intArrayOf(
        R.anim.enter_from_left,
        R.anim.empty_anim
    )

    override fun getFinishAnimId(): IntArray = intArrayOf(
        R.anim.empty_anim,
        R.anim.exit_to_left
    )

    override fun onInitData(bundle: Bundle?) {
        super.onInitData(bundle)
        // The more-game row is only ever made visible here; when hasAdCard() is false it keeps
        // whatever visibility the layout gives it.
        if (sdkX.hasAdCard()) {
            findViewById<View>(R.id.ll_more_game).visibility = View.VISIBLE
        }
    }

    override fun onInitView() {
        super.onInitView()
        WindowUtil.fixPageMenuHeight(findViewById(R.id.rl_top))
        // Assigning flags replaces the paint's whole flag set with only the underline flag,
        // instead of adding it to the flags already set.
        findViewById<AppCompatTextView>(R.id.tv_private).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        findViewById<AppCompatTextView>(R.id.tv_term).paint.flags =
            Paint.UNDERLINE_TEXT_FLAG
        // Without a vibrator the whole vibration row is set to GONE and its icon is never set.
        if (!VibratorUtil.hasVibrator(mContext)) {
            findViewById<View>(R.id.ll_vir).visibility = View.GONE
        } else {
            findViewById<AppCompatImageView>(R.id.iv_vir).setImageResource(
                if (SPConfig.IS_OPEN_VIBRATE.value) {
                    R.drawable.ic_vir_start_selector
                } else {
                    R.drawable.ic_vir_pause_selector
                }
            )
        }
        // Both icons here must use the same mapping as the click branches below: the start
        // selector when the value is true, the pause selector when it is false.
        findViewById<AppCompatImageView>(R.id.iv_music).setImageResource(
            if (SPConfig.IS_OPEN_MUSIC.value) {
                R.drawable.ic_music_start_selector
            } else {
                R.drawable.ic_music_pause_selector
            }
        )
        findViewById<AppCompatImageView>(R.id.iv_sound).setImageResource(
            if (SPConfig.IS_OPEN_SOUND.value) {
                R.drawable.ic_sound_start_selector
            } else {
                R.drawable.ic_sound_pause_selector
            }
        )
    }

    override fun onInitListener() {
        super.onInitListener()
        // Every id listed here must have a matching branch in onUnDoubleClickView, or its click
        // does nothing.
        addClickListener(
            R.id.tv_private,
            R.id.tv_term,
            R.id.ll_rate,
            R.id.ll_fb,
            R.id.ll_shared,
            R.id.ll_help,
            R.id.iv_close,
            R.id.iv_music,
            R.id.iv_sound,
            R.id.iv_vir,
            R.id.ll_more_game
        )

        // Converts 4 dp to pixels; for example, at a density of 2.0 this gives 8 px, and toInt
        // drops any fraction.
        val paddingTop = ScreenUtils.dip2px(4f).toInt()

        // Only the five row buttons get press-state handling; close, the policy texts and the
        // toggle icons receive clicks only.
        setViewTouchListener(
            paddingTop,
            R.id.ll_rate,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
        setViewTouchListener(
            paddingTop,
            R.id.ll_fb,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
        setViewTouchListener(
            paddingTop,
            R.id.ll_shared,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
        setViewTouchListener(
            paddingTop,
            R.id.ll_help,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
        setViewTouchListener(
            paddingTop,
            R.id.ll_more_game,
            R.drawable.btn_blue__default,
            R.drawable.btn_blue__pressed
        )
    }

    /**
     * Sets one listener per view as that view's touch listener and also registers it with the
     * manager, so the view and the manager each see its events.
     */
    private fun setViewTouchListener(paddingTop: Int, viewId: Int, defaultId: Int, pressId: Int) {
        val view = findViewById<View>(viewId)
        val listener = ButtonTouchClickListener(view, paddingTop, defaultId, pressId)
        view.setOnTouchListener(listener)
        mButtonTouchManager.addView(listener)
    }

    /**
     * Each event reaches the manager before normal dispatch, including touches outside the
     * registered rows, and a null event is passed through unchanged; the result comes only from
     * super.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        mButtonTouchManager.onTouch(ev)
        return super.dispatchTouchEvent(ev)
    }


    /**
     * Every branch except the three toggles starts with the click sound.
     */
    override fun onUnDoubleClickView(view: View?) {
        super.onUnDoubleClickView(view)
        when (view?.id) {
            R.id.iv_close -> {
                MusicUtil.playClick()
                finish()
            }
            R.id.tv_private -> {
                MusicUtil.playClick()
                PolicyActivity.openPrivate(mContext)
            }
            R.id.tv_term -> {
                MusicUtil.playClick()
                PolicyActivity.openService(mContext)
            }
            R.id.ll_rate -> {
                MusicUtil.playClick()
                PackageUtils.rateGoogleStore(mContext, mContext.packageName)
            }
            R.id.ll_fb -> {
                MusicUtil.playClick()
                sdkX.showFeedback()
            }
            R.id.ll_shared -> {
                MusicUtil.playClick()
                // The share dialog is shown through a delayed runnable with a delay of 160, not
                // straight away.
                AppUtil.delayRunnable(window, 160) {
                    SharedDialog(mContext).show()
                }
            }
            R.id.ll_help -> {
                MusicUtil.playClick()
                sdkX.trackEvent(EventEndPoint.ADJUST,"wk5bif", null)
                AppUtil.delayRunnable(window, 160) {
                    TutorialActivity.open(this, 0, 1, true)
                }
            }
            R.id.ll_more_game -> {
                MusicUtil.playClick()
                // Sends the fixed area, scene and position values, which are the same on every
                // tap.
                sdkX.showAdCard(
                    hashMapOf<String, Any>(
                        "area_id" to "main",
                        "scene_id" to "main",
                        "pos" to 0
                    )
                )
            }
            R.id.iv_music -> {
                // The stored value is flipped first and then read back, so every later step acts
                // on the new state. For example, if music was on, the value becomes false, the BGM
                // stops and the pause icon is shown; the tracking event fires only when music is
                // turned on.
                val isOpenMusic = SPConfig.IS_OPEN_MUSIC
                isOpenMusic.value = !isOpenMusic.value
                if (!isOpenMusic.value) {
                    MusicUtil.stopBGM()
                } else {
                    sdkX.trackEvent(EventEndPoint.ADJUST,"docj8d", null)
                    MusicUtil.playBgm()
                }
                findViewById<AppCompatImageView>(R.id.iv_music).setImageResource(
                    if (isOpenMusic.value) {
                        R.drawable.ic_music_start_selector
                    } else {
                        R.drawable.ic_music_pause_selector
                    }
                )
            }
            // Only the stored flag and the icon change here; no sound is played or stopped.
            R.id.iv_sound -> {
                val isOpenSound = SPConfig.IS_OPEN_SOUND
                isOpenSound.value = !isOpenSound.value
                findViewById<AppCompatImageView>(R.id.iv_sound).setImageResource(
                    if (isOpenSound.value) {
                        R.drawable.ic_sound_start_selector
                    } else {
                        R.drawable.ic_sound_pause_selector
                    }
                )
            }
            R.id.iv_vir -> {
                // The vibration request is made before the flag flips, so it runs whether the
                // setting is being turned on or off.
                VibratorUtils.vibrator(mContext, 100)
                val isOpenVibrate = SPConfig.IS_OPEN_VIBRATE
                isOpenVibrate.value = !isOpenVibrate.value
                findViewById<AppCompatImageView>(R.id.iv_vir).setImageResource(
                    if (isOpenVibrate.value) {
                        R.drawable.ic_vir_start_selector
                    } else {
                        R.drawable.ic_vir_pause_selector
                    }
                )
            }
        }
    }
}
