/*
 * A Handler bound to the main looper by default whose delivery can be switched off: once onDestroy
 * sets stopHandler, dispatchMessage drops every later message and posted Runnable instead of
 * running it. The companion keeps one shared main-thread instance, and its helpers either run a
 * callback at once when already on the main thread or queue it on that shared instance.
 */
package com.ixtafen.event.util

import android.os.Handler
import android.os.Looper
import android.os.Message

/**
 * @description 防止Handler发生内存泄露
 */
internal class AnalyticsMemoryHandler : Handler {

    /**
     * 通过onDestroy()方法停止handlerMessage动作
     */
    var stopHandler = false

    constructor() : this(Looper.getMainLooper(), null)

    constructor(callback: Callback) : this(Looper.getMainLooper(), callback)

    constructor(looper: Looper, callBack: Callback?) : super(looper, callBack)

    override fun dispatchMessage(msg: Message) {
        // The flag is checked at delivery time, so messages queued before onDestroy are dropped
        // too. Calling onDestroy on the shared mainHandler would silence every companion post.
        if (!stopHandler) super.dispatchMessage(msg)
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
    }

    fun onDestroy() {
        stopHandler = true
    }

    companion object {
        @JvmStatic
        val mainHandler = AnalyticsMemoryHandler()

        @JvmStatic
        fun post(callback: () -> Unit) {
            // When the caller is already on the main thread, the callback runs synchronously and
            // skips the queue hop.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                callback()
            } else {
                mainHandler.post { callback() }
            }
        }

        @JvmStatic
        fun postDelay(runnable: Runnable) {
            mainHandler.post(runnable)
        }

        @JvmStatic
        fun postDelayed(runnable: Runnable, delayed: Long) {
            mainHandler.postDelayed(runnable, delayed)
        }
    }
}
