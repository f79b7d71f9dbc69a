/*
 * A transparent TextureView that draws continuously on its own thread, looping on refreshSurface
 * with no frame pacing while isRun holds. The loop starts on attach or on gaining window focus,
 * and stops on losing focus or on detach. When the loop ends because isRun was cleared, it posts a
 * destroy message to a main-looper handler. That handler calls onDestroy only if the view is still
 * detached, so a focus loss alone does not destroy it. LOCK marks a draw in progress and keeps a
 * second thread from starting while one is still drawing.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView
import android.view.TextureView.SurfaceTextureListener
import java.util.concurrent.atomic.AtomicInteger

abstract class GameSurfaceView : TextureView, SurfaceTextureListener, Runnable {

    private var isRun = false

    /**
     * Holds 1 while the draw thread is inside refreshSurface and 0 otherwise.
     */
    private val LOCK = AtomicInteger()
    /**
     * 主线程 Handle
     */
    private val mMainHandler = MainHandler()

    /**
     * Starts as true until the first attach.
     */
    private var isDetachedFromWindow = true;

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        initData()
    }

    private fun initData() {
        isOpaque = false
        surfaceTextureListener = this
    }

    private fun refreshSurface() {
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                canvas.drawColor(0, PorterDuff.Mode.CLEAR)
                onSurfaceDraw(canvas)
            }
        } catch (e: Exception) {

        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    private fun sendMsg(msgWhat: Int) {
        mMainHandler.sendEmptyMessage(msgWhat)
    }

    private fun startDrawThread() {
        // The isRun guard stops both attach and focus from starting threads. If the old thread is
        // still mid-draw (LOCK is 1), setting isRun back to true lets that loop go on instead of
        // spawning another thread.
        if (!isRun) {
            isRun = true
            if (LOCK.get() == 0) {
                Thread(this).start()
            }
        }
    }

    private fun stopDrawThread() {
        isRun = false
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        isDetachedFromWindow = false
        startDrawThread()
    }

    /**
     * 停止绘制线程，线程结束后若仍处于 detached 状态则调用 onDestroy
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDetachedFromWindow = true
        // The thread may still be drawing at this point, so onDestroy is deferred until the loop
        // ends. A loop that already ended on focus loss is not running, so destroy is sent here.
        if (!isRun && LOCK.get() == 0) {
            // Removes any queued destroy so onDestroy is not called twice from this path.
            mMainHandler.removeMessages(MSG_DESTROY)
            sendMsg(MSG_DESTROY)
        }
        // Makes a running loop exit, and that loop then posts the destroy itself.
        stopDrawThread()
    }

    /**
     * 监听texture的创建
     * @param surface SurfaceTexture
     * @param width Int
     * @param height Int
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    /**
     * 监听是否获得焦点
     * @param hasWindowFocus Boolean
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startDrawThread()
        } else {
            stopDrawThread()
        }
    }

    override fun run() {
        // There is no sleep, so frames are drawn back to back for as long as isRun stays true.
        while (isRun && LOCK.get() == 0) {
            LOCK.incrementAndGet()
            refreshSurface()
            LOCK.decrementAndGet()
        }
        // The loop also exits when LOCK is nonzero, and then no destroy is sent.
        if (!isRun) {
            sendMsg(MSG_DESTROY)
        }
    }

    /**
     * 仅在 Android N 以下设置背景
     * @param background Drawable
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // do nothing
        } else {
            if (background != null){
                super.setBackgroundDrawable(background)
            }
        }
    }

    /**
     * 需要对画布进行操作
     * @param canvas Canvas
     */
    abstract fun onSurfaceDraw(canvas: Canvas)

    /**
     * 执行destroy数据
     */
    open fun onDestroy() {

    }

    /**
     * 主线程处理销毁消息
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_DESTROY -> {
                    // A destroy posted after focus loss is ignored while the view is attached.
                    if (isDetachedFromWindow) {
                        onDestroy()
                    }
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val MSG_DESTROY = 10001
    }
}
