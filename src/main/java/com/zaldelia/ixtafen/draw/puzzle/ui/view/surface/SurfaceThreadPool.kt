/*
 * Runs submitted tasks on a lazily built ThreadPoolExecutor and rebuilds it after it has been shut
 * down. After each task, a message to mHandle makes checkTask replace any pending shutdown
 * TimerTask. The new task is scheduled on mTimer for ALIVE_SERVER_TIME (90 000 ms) when a timer is
 * present. Each submit cancels the pending shutdown task first.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.surface

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 线程管理类
 */
class SurfaceThreadPool {
    private var mExecutor: ThreadPoolExecutor? = null
    private var mTimerTask: TimerTask? = null
    private var mTimer: Timer? = null

    /**
     * Built with no Looper, so it binds to the looper of the constructing thread, and that thread
     * must have one. Check messages are handled there.
     */
    private val mHandle = Handler { message ->
        when (message.what) {
            MSG_CHECK_RUNNABLE -> checkTask()
        }
        false
    }

    /**
     * 重新安排定时任务，90s 后调用 destroy 关闭线程池
     */
    private fun checkTask() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
        mTimerTask = object : TimerTask() {
            override fun run() {
                destroy()
                cancel() // 停止定时器任务
            }
        }
        if (mTimer != null) {
            mTimer!!.schedule(mTimerTask, ALIVE_SERVER_TIME)
        }
    }

    /**
     * 关闭服务
     */
    private fun destroy() {
        if (mExecutor != null && !mExecutor!!.isShutdown) {
            mExecutor!!.shutdownNow()
        }
    }

    /**
     * 初始化线程池
     */
    private fun initExecutor() {
        // With an unbounded deque the executor does not add threads beyond CODE_POOL_SIZE, so
        // tasks run one at a time. mMaxPoolCount is read here, so only executors built later see a
        // new value.
        mExecutor = ThreadPoolExecutor(
            CODE_POOL_SIZE,
            mMaxPoolCount,
            ALIVE_TIME_SECONDS,
            TimeUnit.SECONDS,
            LinkedBlockingDeque<Runnable>(),
            ThreadPoolExecutor.CallerRunsPolicy()
        )
    }

    /**
     * 停止定时器
     */
    private fun stopTimerTask() {
        if (mTimerTask != null) {
            mTimerTask!!.cancel()
            mTimerTask = null
        }
    }

    fun submit(runnable: Runnable) {
        // A shut-down executor rejects new tasks, so a new one is built.
        if (mExecutor == null) initExecutor() else if (mExecutor!!.isShutdown) initExecutor()
        stopTimerTask()
        mExecutor!!.submit(Runnable {
            runnable.run()
            // Sent only if the task returns normally; a thrown exception skips the shutdown
            // rescheduling.
            mHandle.sendEmptyMessage(MSG_CHECK_RUNNABLE)
        })
    }

    companion object {
        /**
         * Shared by all instances.
         */
        private var mMaxPoolCount: Int = 0

        /**
         * 最多核心线程池个数
         */
        private const val DEFAULT_MAX_POOL_NUM = 2

        /**
         * 核心线程数
         */
        private const val CODE_POOL_SIZE = 1

        /**
         * 空闲线程保留时长
         */
        private const val ALIVE_TIME_SECONDS = 300L

        /**
         * 线程关闭检查时长
         */
        private const val ALIVE_SERVER_TIME = (30 * 3 * 1000).toLong()

        /**
         * check tash msg
         */
        private const val MSG_CHECK_RUNNABLE = 10000

        /**
         * 设置线程池个数
         * @param maxCount 线程池大小
         */
        fun setMaxPoolCount(maxCount: Int) {
            mMaxPoolCount = maxCount
        }

        init {
            mMaxPoolCount = DEFAULT_MAX_POOL_NUM
        }
    }
}
