/*
 * Draws a TextureView's frames back to back on a dedicated thread for as long as the view stays
 * attached and focused. startDrawThread sets isRun and starts a thread running run(), whose loop
 * calls refreshSurface until stopDrawThread clears the flag. LOCK is nonzero only while a frame is
 * being drawn. When the loop ends, or when the view is detached with no loop running, a
 * main-looper message calls onDestroy, but only if the view is detached at that moment.
 */
package com.zaldelia.lib.ui.view.surface

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.SurfaceTexture
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.TextureView
import java.util.concurrent.atomic.AtomicInteger

/**
 * @功能介绍 基于textureview在子线程中循环绘图
 **/
abstract class GameSurfaceView(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0),
    TextureView.SurfaceTextureListener, Runnable {

    companion object {

        private const val MSG_DESTROY = 10001
    }

    private val mMainHandler: DestroyHandler = DestroyHandler()
    private var isDetachedFromWindow: Boolean = true
    private var isRun: Boolean = false
    /**
     * Counts frames in progress: 1 while run is inside refreshSurface, 0 otherwise.
     */
    private val LOCK: AtomicInteger = AtomicInteger()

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
            canvas = lockCanvas(null) ?: return
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            onSurfaceDraw(canvas)
        } catch (e: Exception) {
        } finally {
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    abstract fun onSurfaceDraw(canvas: Canvas)

    private fun sendMsg(msgWhat: Int) {
        mMainHandler.sendEmptyMessage(msgWhat)
    }

    private fun startDrawThread() {
        // If a frame is still being drawn, no new thread starts; the thread drawing that frame
        // sees isRun set again and keeps looping.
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

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        isDetachedFromWindow = true
        // When no loop is running, none will post MSG_DESTROY, so it is posted here; an earlier
        // pending one is removed first.
        if (!isRun && LOCK.get() == 0) {
            mMainHandler.removeMessages(MSG_DESTROY)
            sendMsg(MSG_DESTROY)
        }
        stopDrawThread()
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            startDrawThread()
        } else {
            stopDrawThread()
        }
    }

    override fun run() {
        // Frames are drawn with no delay between them. Each iteration brackets refreshSurface with
        // LOCK so that startDrawThread and onDetachedFromWindow can tell a frame is in progress.
        while (isRun && LOCK.get() == 0) {
            LOCK.incrementAndGet()
            refreshSurface()
            LOCK.decrementAndGet()
        }
        // The loop can also end because LOCK was nonzero while isRun was still true; in that case
        // no destroy message is sent.
        if (!isRun) {
            sendMsg(MSG_DESTROY)
        }
    }

    override fun setBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (background != null) {
                super.setBackgroundDrawable(background)
            }
        }
    }

    /**
     * Called on the main thread after the draw loop stops or the view is detached, and only while
     * the view is detached.
     */
    open fun onDestroy() {}

    private inner class DestroyHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_DESTROY -> {
                    if (isDetachedFromWindow) {
                        onDestroy()
                    }
                }
            }
        }
    }
}
