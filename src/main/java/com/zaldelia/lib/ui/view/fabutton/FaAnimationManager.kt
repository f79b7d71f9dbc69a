/*
 * Keeps one shared instance that runs a timer while any listener is registered. Every delay period
 * the timer thread posts a message to a main-looper handler, which starts a linear 0-to-1 animator
 * and passes each progress value to every listener. The first added listener starts the timer and
 * removing the last one cancels it.
 */
package com.zaldelia.lib.ui.view.fabutton

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.Timer
import java.util.TimerTask

/**
 * 定时触发闪光动画的管理类
 */
class FaAnimationManager {
    private val mMainHandler = FlashHandler()
    private var mTimer: Timer? = null

    companion object {
        /**
         * Written by addListener and removeListener, and read on the main thread in
         * callBackFlashProgress.
         */
        val mListenerList = mutableListOf<OnFaAnimationListener>()

        const val MSG_CODE_START_FLASH = 1001
        private var mDuration = 800L
        /**
         * Read only when the timer is created, so a new delay applies only after the timer is
         * cancelled and started again.
         */
        private var mDelay = 8000L

        private val INSTANCE = FaAnimationManager()
        fun addListener(listener: OnFaAnimationListener) {
            // Duplicates are ignored, and startTimer does nothing while a timer already exists.
            if (mListenerList.contains(listener) == false) {
                mListenerList.add(listener)
                INSTANCE.startTimer()
            }
        }

        fun removeListener(listener: OnFaAnimationListener) {
            if (mListenerList.contains(listener)) {
                mListenerList.remove(listener)
                if (mListenerList.isEmpty()) {
                    INSTANCE.cancelTimer()
                }
            }
        }

        fun setDelay(delay: Long) {
            mDelay = delay
        }

        fun setDuration(duration: Long) {
            mDuration = duration
        }
    }

    private fun cancelTimer() {
        mTimer?.cancel()
        // Clearing the reference lets startTimer build a new Timer, because a cancelled
        // java.util.Timer cannot be scheduled again.
        mTimer = null
    }

    private fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer("fabutton")
            val timerTask: TimerTask = object : TimerTask() {
                override fun run() {
                    // Runs on the timer thread, so it hands off to the main looper, where the
                    // animator is created.
                    mMainHandler.sendEmptyMessage(MSG_CODE_START_FLASH)
                }
            }
            // With the default 8000 ms, flashes start at 8 s, 16 s, 24 s, and so on.
            mTimer!!.schedule(timerTask, mDelay, mDelay)
        }
    }

    private fun startFlashAnimation() {
        val animator = ValueAnimator.ofFloat(0f, 1f)
        // Read for each flash, so setDuration applies from the next flash on.
        animator.duration = mDuration
        animator.interpolator = LinearInterpolator()
        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation ->
            callBackFlashProgress(animation.animatedValue as Float)
        })
        animator.start()
    }

    private inner class FlashHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_CODE_START_FLASH -> {
                    startFlashAnimation()
                }
            }
        }
    }

    private fun callBackFlashProgress(progress: Float) {
        for (flash in mListenerList) {
            flash.onFlashAnimation(progress)
        }
    }
}
