/*
 * Runs drawing tasks on a lazily created ThreadPoolExecutor and prepares its shutdown once work
 * stops. submit rebuilds the executor if it is absent or shut down, cancels any pending shutdown
 * task, and wraps the task. When the wrapped task finishes, a handler message calls checkTask,
 * which replaces the shutdown task with a fresh one timed ALIVE_SERVER_TIME later.
 */
package com.zaldelia.lib.ui.view.surface

import android.os.Handler
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * @功能介绍  surface 绘图任务处理类
 **/
internal class SurfaceThreadPool {

    companion object {

        private const val MSG_CHECK_RUNNABLE = 10000
        private const val CODE_POOL_SIZE: Int = 1
        private const val DEFAULT_MAX_POOL_NUM: Int = 2
        private var mMaxPoolCount: Int = DEFAULT_MAX_POOL_NUM
        private const val ALIVE_TIME_SECONDS: Long = 5 * 60L
        /**
         * 60 000 + 30 000 = 90 000 ms, counted from the latest finished task.
         */
        private const val ALIVE_SERVER_TIME: Long = 60L * 1000 + 30 * 1000L

        fun setMaxPoolCount(maxCount: Int) {
            this.mMaxPoolCount = maxCount
        }
    }

    private var mExecutor: ThreadPoolExecutor? = null
    /**
     * Handler() without a looper binds to the looper of the thread that constructs this pool, so
     * checkTask runs on that thread rather than on a worker.
     */
    private val mHandle: Handler =
        Handler(Handler.Callback { msg ->
            if (msg.what == MSG_CHECK_RUNNABLE) {
                checkTask()
            }
            false
        })

    private var mTimer: Timer? = null
    private var mTimerTask: TimerTask? = null

    private fun checkTask() {
        // Cancelling first keeps only the most recent task pending; the new task is handed to
        // mTimer when one is set.
        mTimerTask?.let {
            it.cancel()
            mTimerTask = null
        }
        mTimerTask = object : TimerTask() {
            override fun run() {
                destroy()
                cancel()
            }
        }
        mTimerTask?.let {
            mTimer?.schedule(it, ALIVE_SERVER_TIME)
        }
    }

    private fun destroy() {
        mExecutor?.let {
            if (!it.isShutdown) {
                // shutdownNow also interrupts running tasks and drops queued ones; the next submit
                // builds a new executor.
                it.shutdownNow()
            }
        }
    }

    private fun initExecutor() {
        // Reads mMaxPoolCount at construction, so setMaxPoolCount must be called before the first
        // submit to take effect.
        mExecutor = ThreadPoolExecutor(
            CODE_POOL_SIZE,
            mMaxPoolCount,
            ALIVE_TIME_SECONDS,
            TimeUnit.SECONDS,
            LinkedBlockingDeque(),
            ThreadPoolExecutor.CallerRunsPolicy()
        )
    }

    private fun stopTimerTask() {
        mTimerTask?.let {
            it.cancel()
            mTimerTask = null
        }
    }

    fun submit(runnable: Runnable) {
        mExecutor?.let {
            if (it.isShutdown) {
                initExecutor()
            }
        } ?: initExecutor()

        stopTimerTask()
        mExecutor?.submit {
            runnable.run()
            // Posted only if runnable returns normally; if it throws, the check is skipped.
            mHandle.sendEmptyMessage(MSG_CHECK_RUNNABLE)
        }
    }
}
