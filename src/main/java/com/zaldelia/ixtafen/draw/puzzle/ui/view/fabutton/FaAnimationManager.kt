/*
 * Runs one shared, repeating flash animation for all registered listeners. Registering the first
 * listener starts a Timer that fires after mDelay and then every mDelay milliseconds, each time
 * posting a message to a main-looper Handler. The handler starts a linear ValueAnimator from 0 to
 * 1 over mDuration, and each frame's value goes to every listener. Removing the last listener
 * cancels the timer.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.fabutton

import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.animation.LinearInterpolator
import java.util.Timer
import java.util.TimerTask

class FaAnimationManager {

    private var mTimer: Timer? = null

    private val mMainHandler: MainThreadHandler = MainThreadHandler()

    companion object {

        const val MSG_CODE_START_FLASH = 1001

        // All companion functions act on this single instance, so every caller shares one timer.
        private val INSTANCE = FaAnimationManager()

        val mListenerList = mutableListOf<OnFaAnimationListener>()

        private var mDuration = 800L
        private var mDelay = 8000L

        fun addListener(listener: OnFaAnimationListener) {
            if (!mListenerList.contains(listener)) {
                mListenerList.add(listener)
                // startTimer does nothing while a timer exists, so later listeners join the
                // running schedule.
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

        // Applies from the next animation started.
        fun setDuration(duration: Long) {
            mDuration = duration
        }

        // Affects only a timer started after this call; an already scheduled timer keeps its old
        // period.
        fun setDelay(delay: Long) {
            mDelay = delay
        }
    }

    private fun callBackFlashProgress(progress: Float) {
        for (listener in mListenerList) {
            listener.onFlashAnimation(progress)
        }
    }

    private fun startTimer() {
        if (mTimer == null) {
            mTimer = Timer("fabutton")
            mTimer!!.schedule(object : TimerTask() {
                override fun run() {
                    // run executes on the timer's background thread, so the work is handed to the
                    // main thread through the handler.
                    mMainHandler.sendEmptyMessage(MSG_CODE_START_FLASH)
                }
            }, mDelay, mDelay)
        }
    }

    private fun cancelTimer() {
        mTimer?.cancel()
        // Clearing the reference lets the next addListener create a new Timer, because a cancelled
        // Timer cannot be scheduled again.
        mTimer = null
    }

    private fun startFlashAnimation() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.duration = mDuration
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation ->
            val progress = animation.animatedValue as Float
            callBackFlashProgress(progress)
        }
        valueAnimator.start()
    }

    private inner class MainThreadHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_CODE_START_FLASH -> {
                    startFlashAnimation()
                }
            }
        }
    }
}
