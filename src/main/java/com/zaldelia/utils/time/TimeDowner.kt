package com.zaldelia.utils.time

import android.os.Handler
import android.os.Looper
import android.os.SystemClock

/**
 * Countdown on the main thread: every `interval` ms it tells the listener the time left of
 * `countTime`, and when none is left it stops and calls [TimeListener.onTimeFinish].
 */
class TimeDowner(private val listener: TimeListener) {

    private val mHandler = Handler(Looper.getMainLooper())
    private var mCountTime = 0L
    private var mInterval = 0L
    private var mEndTime = 0L
    private var mStart = false

    private val mTick = object : Runnable {
        override fun run() {
            // A tick that still runs after stop() does nothing, so no further callbacks arrive.
            if (!mStart) return
            // The time left comes from the fixed end time, so late ticks never add drift.
            // elapsedRealtime ignores wall-clock changes.
            val left = mEndTime - SystemClock.elapsedRealtime()
            if (left <= 0) {
                mStart = false
                listener.onTimeFinish()
            } else {
                listener.onTimeChange(mCountTime, left)
                // The delay is capped by the time left. For example, with interval 1000 and 300
                // left, the next tick comes at 300 and finishes.
                mHandler.postDelayed(this, minOf(mInterval, left))
            }
        }
    }

    /** Starts over with [countTime] ms to go, ticking every [interval] ms. */
    fun start(countTime: Long, interval: Long) {
        // Clears any pending tick, so a restart never runs two chains.
        stop()
        mCountTime = countTime
        mInterval = interval
        mEndTime = SystemClock.elapsedRealtime() + countTime
        mStart = true
        // The first tick comes at once, reporting about countTime left.
        mHandler.post(mTick)
    }

    fun stop() {
        mStart = false
        mHandler.removeCallbacks(mTick)
    }

    fun isStart(): Boolean = mStart
}
