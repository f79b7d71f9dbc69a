/*
 * A transparent TextureView base whose subclasses draw in onSurfaceDraw on a pooled background
 * thread, not on the UI thread. A redraw request goes through invalidateSurface, which throttles
 * against the last draw time and posts a message to a main-looper handler. The handler records the
 * draw time and asks the SurfaceViewControl singleton to run refreshSurface for this view's random
 * key. Attaching or gaining window focus registers that key, and detaching or losing focus removes
 * it. Only a registered key is queued for drawing.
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
import java.util.UUID

/**
 * 图形绘制View 基类 更节省资源
 */
abstract class BaseSurfaceView : TextureView, SurfaceTextureListener {

    /**
     * 是否可夺绘制
     */
    private var canDraw = true

    /**
     * 上一个绘制时间
     */
    private var mLastDraw: Long = 0

    /**
     * 唯一key
     */
    private val mKey =  UUID.randomUUID().toString()

    /**
     * 线程操作
     */
    private var mThreadRunnable: Runnable? = null

    /**
     * 主线程/ 绘制Handle
     */
    private val mMainHandler = MainHandler()

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    init {
        initData()
    }

    private fun initData(){
        // Not opaque, so whatever lies under the view shows through the pixels that refreshSurface
        // clears.
        isOpaque = false
        surfaceTextureListener = this
    }

    /**
     * 发送刷新
     */
    private fun sendReDraw(msgWhat: Int, delay: Long) {
        // Dropping a pending request merges repeated calls into one, so only the latest delay
        // counts.
        if (mMainHandler.hasMessages(msgWhat)) {
            mMainHandler.removeMessages(msgWhat)
        }
        if (delay == 0L) {
            mMainHandler.sendEmptyMessage(msgWhat)
        } else {
            mMainHandler.sendEmptyMessageDelayed(msgWhat, delay)
        }
    }

    /**
     * 公开的手动刷新
     */
    fun invalidateSurface() {
        if (canDraw) {
            // FPS is 1000 / 60, which is 16 in integer math. If more than 16 ms have passed, the
            // redraw is sent at once. If 5 ms have passed, it is sent after a delay equal to that
            // elapsed time, 5 ms.
            val target = System.currentTimeMillis() - mLastDraw
            when {
                target > FPS -> {
                    sendReDraw(MSG_REDRAW, 0)
                }
                else -> {
                    sendReDraw(MSG_REDRAW, target)
                }
            }
        }
    }

    /**
     * view状态发生变化
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        onViewStateChange(true)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        onViewStateChange(false)
    }

    /**
     * 监听texture的创建
     * @param surface SurfaceTexture
     * @param width Int
     * @param height Int
     */
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        // Matches the buffer to the view's size so the drawing is not scaled.
        surface.setDefaultBufferSize(width, height)
        invalidateSurface()
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true tells the TextureView to release the SurfaceTexture itself.
        return true
    }

    /**
     * 监听，大小发生变化
     * @param surface SurfaceTexture
     * @param width Int
     * @param height Int
     */
    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        invalidateSurface()
    }
    /**
     * 对于减少无效的刷新操作，防止资源浪费
     * @param hasShow Boolean
     */
    open fun onViewStateChange(hasShow: Boolean) {
        when {
            hasShow -> {
                // Returns false when the key is already held, for example on focus after attach,
                // so no extra redraw is queued.
                if (SurfaceViewControl.INSTANCE.addBaseSurfaceView(mKey, this)) {
                    invalidateSurface()
                }
            }
            else -> {
                SurfaceViewControl.INSTANCE.removeBaseSurfaceView(mKey)
            }
        }
    }

    /**
     * 监听是否获得焦点
     * @param hasWindowFocus Boolean
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Losing focus unregisters the key, and redraw requests are then dropped in
        // SurfaceViewControl.
        onViewStateChange(hasWindowFocus)
    }

    /**
     * 控制刷新
     */
    @Synchronized
    fun refreshSurface() {
        // Runs on a pool thread, and the method's lock stops two threads from drawing into the
        // canvas at once. lockCanvas gives null when no surface exists, and then nothing is drawn.
        // Exceptions are swallowed, and a locked canvas is always posted in finally.
        var canvas: Canvas? = null
        try {
            canvas = lockCanvas(null)
            if (canvas != null) {
                // Clearing to fully transparent erases the last frame before the subclass draws.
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

    /**
     * 仅在 Android N 以下设置背景
     * @param background Drawable
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        // From Android N on, every background is ignored. Below N, a null is ignored, so an
        // existing background cannot be removed this way.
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
     * 主线程处理刷新消息，并把绘制提交到线程池
     */
    private inner class MainHandler : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REDRAW -> {
                    // handle draw
                    mLastDraw = System.currentTimeMillis()
                    // Records the time before queueing, so invalidateSurface measures from when
                    // the draw was requested.
                    SurfaceViewControl.INSTANCE.submitRunnable(mKey)
                }
                MSG_THREAD_REDRAW -> {
                    mLastDraw = System.currentTimeMillis()
                    // Runs mThreadRunnable first and then redraws, both in the same pool task.
                    SurfaceViewControl.INSTANCE.submitRunnable(mKey, mThreadRunnable!!)
                }
                else -> {}
            }
        }
    }

    companion object {
        private const val MSG_REDRAW = 10001
        private const val MSG_THREAD_REDRAW = 10002

        /**
         * 绘制最大FPS
         */
        private const val FPS = 1000 / 60
    }
}
