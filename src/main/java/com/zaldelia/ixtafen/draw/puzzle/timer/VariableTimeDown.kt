/*
 * Counts down from a count time by raising a progress value in fixed steps on a background thread,
 * and reports each step on the main looper. Each start or restart spawns a thread under a fresh
 * UUID key, which becomes mMainKey. Older threads see that their key is superseded and ask the
 * main handler to remove them. When progress reaches the count time, the listener gets a final
 * change and onTimeOver, and the key map is cleared so isStart turns false.
 */
package com.zaldelia.ixtafen.draw.puzzle.timer

import android.os.Handler
import android.os.Looper
import android.os.Message
import java.util.UUID

/**
 * 可改变时间的倒计时 ，仅正倒计时
 *
 * 支持后台线程
 */
class VariableTimeDown(private val mListener: OnTimeDownListener) {

    private var mCountTime: Long = 0

    /**
     * 根据当前定时的进度值作为参考，判断还是否需要倒计时。
     * progressTime 到达 countTime时，会停止倒计时回调
     */
    private var mProgressTime: Long = 0
    private var mSrcCountTime: Long = 0
    private var mOnce: Long = 1000
    private val mMainHandler = MainHandler()
    /**
     * Running tick threads by key; non-empty means started, and dispatchTimeChange ignores ticks
     * while it is empty.
     */
    private val mStateMap = HashMap<String, Thread>()
    private var mMainKey = ""

    /**
     * 按间隔累加进度的计时线程，key 失效后通知移除
     */
    private inner class TickRunnable(private val key: String) : Runnable {

        override fun run() {
            // A thread keeps ticking only while its key is both present and the newest; after stop
            // or a later start it posts its own removal.
            while (mStateMap.contains(key) && key == mMainKey) {
                try {
                    Thread.sleep(mOnce)
                    if (mStateMap.contains(key) && key == mMainKey) {
                        mProgressTime += mOnce
                        sendMsg(MSG_WHAT_UP, key)
                    } else {
                        sendMsg(MSG_WHAT_REMOVE_KEY, key)
                    }
                } catch (e: InterruptedException) {
                    // 外部中断
                    sendMsg(MSG_WHAT_REMOVE_KEY, key)
                }
            }
            sendMsg(MSG_WHAT_REMOVE_KEY, key)
        }
    }

    fun addTime(time: Long) {
        if (time < mProgressTime) {
            // Time added while progress exceeds it only rewinds progress: count 60000 and progress
            // 20000, add 5000, gives progress 15000.
            mProgressTime -= time
        } else {
            // Otherwise the excess lengthens the count and progress resets: progress 20000, add
            // 30000, adds 10000 to the count.
            mCountTime += time - mProgressTime
            mProgressTime = 0
        }
    }

    fun addTimeAndCallback(time: Long) {
        addTime(time)
        // Reports without the over check, so it never fires onTimeOver.
        mListener.onTimeChange(mCountTime, mProgressTime)
    }

    /**
     * 当前倒计时时间
     */
    fun getCurCountTime(): Long {
        return mCountTime
    }
    /**
     * 当前倒计时进度时间
     */
    fun getProgressTime(): Long {
        return mProgressTime
    }

    fun getSrcCountTime(): Long {
        return mSrcCountTime
    }

    fun isStart(): Boolean {
        return mStateMap.isNotEmpty()
    }

    fun restart() {
        // Keeps count and progress, and starts a new thread whose key supersedes any running one.
        startRunnable()
    }

    fun start(countTime: Long) {
        start(countTime, 1000)
    }

    fun stop() {
        // Interrupted threads catch the exception, post their removal, then exit because their key
        // is gone.
        for (value in mStateMap.values.iterator()) {
            value.interrupt()
        }
        mStateMap.clear()
    }

    fun subtractTime(time: Long) {
        // Advances progress at once; if that passes the count while started, the countdown ends
        // immediately.
        mProgressTime += time
        dispatchTimeChange()
    }

    fun start(countTime: Long, once: Long) {
        mSrcCountTime = countTime
        mCountTime = countTime
        mOnce = once
        mProgressTime = 0
        startRunnable()
    }

    /**
     * 开启线程
     */
    private fun startRunnable() {
        val key = UUID.randomUUID().toString()
        mMainKey = key
        val thread = Thread(TickRunnable(key))
        mStateMap[key] = thread
        thread.start()
    }

    /**
     * 处理倒计时数值回调
     */
    private fun dispatchTimeChange() {
        if (mStateMap.isNotEmpty()) {
            if (mProgressTime < mCountTime) {
                mListener.onTimeChange(mCountTime, mProgressTime)
            } else {
                // Clamps progress so the final change reports count equal to progress, e.g. 10000
                // and 10000 after ten 1000 ms ticks from start(10000).
                mProgressTime = mCountTime
                mListener.onTimeChange(mCountTime, mProgressTime)
                // Clearing without interrupting lets the thread finish its current sleep, then
                // exit on the missing key.
                mStateMap.clear()
                mListener.onTimeOver(mCountTime)
            }
        }
    }

    /**
     * 在主线程处理计时回调与移除线程
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_WHAT_UP -> {
                    dispatchTimeChange()
                }
                MSG_WHAT_REMOVE_KEY -> {
                    val key = msg.obj as String
                    // remove returns null when the map was already cleared, so nothing is
                    // interrupted in that case.
                    mStateMap.remove(key)?.interrupt()
                }
            }
        }
    }

    private fun sendMsg(what: Int, any: Any?) {
        val msg: Message = mMainHandler.obtainMessage()
        msg.what = what
        msg.obj = any
        mMainHandler.sendMessage(msg)
    }

    companion object {

        private const val MSG_WHAT_UP = 1
        private const val MSG_WHAT_REMOVE_KEY = 2
    }
}
