/*
 * Renders a TextureView subclass's frames on a shared worker pool rather than the main thread.
 * invalidateSurface posts a message to a main-looper handler, which passes the view's key to
 * SurfaceViewControl; a pool thread then calls refreshSurface, which locks the canvas, clears it
 * and runs the subclass's onSurfaceDraw. The view registers itself under a random key when
 * attached or focused, and unregisters when detached or unfocused. While it is unregistered, the
 * control drops its redraw requests.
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
import java.util.UUID

/**
 * @功能介绍 在surfaceview的基础上使用基于textureview来做制定帧率的绘图
 **/
abstract class BaseSurfaceView(context: Context, attrs: AttributeSet?) :
    TextureView(context, attrs, 0),
    TextureView.SurfaceTextureListener {

    companion object {

        private const val MSG_REDRAW = 10001
        private const val MSG_THREAD_REDRAW = 10002
        private const val FPS = 16
    }

    /**
     * A random key, made once per instance, under which SurfaceViewControl stores this view; it
     * stays the same across attach and detach cycles.
     */
    private val mKey: String = UUID.randomUUID().toString()
    private val mMainHandler: RedrawHandler = RedrawHandler()
    private var mThreadRunnable: Runnable? = null
    private var mLastDraw: Long = 0L
    private var canDraw: Boolean = true

    init {
        initData()
    }

    private fun initData() {
        isOpaque = false
        surfaceTextureListener = this
    }

    /**
     * Removing any pending message of the same kind first collapses repeated requests into a
     * single outstanding redraw.
     */
    private fun sendReDraw(msgWhat: Int, delay: Long) {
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
     * Timing is measured from the last submitted frame. If mLastDraw was 20 ms ago, the redraw is
     * posted at once; if it was 5 ms ago, it is delayed by those 5 ms. Either way, a request that
     * is still pending is replaced.
     */
    fun invalidateSurface() {
        if (canDraw) {
            val diffTime = System.currentTimeMillis() - mLastDraw
            if (diffTime > FPS) {
                sendReDraw(MSG_REDRAW, 0L)
            } else {
                sendReDraw(MSG_REDRAW, diffTime)
            }
        }

    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only a fresh registration triggers a frame, because a duplicate key makes
        // addBaseSurfaceView return false.
        val addSuccess = SurfaceViewControl.INSTANCE.addBaseSurfaceView(mKey, this)
        if (addSuccess) {
            invalidateSurface()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SurfaceViewControl.INSTANCE.removeBaseSurfaceView(mKey)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        surface.setDefaultBufferSize(width, height)
        invalidateSurface()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        invalidateSurface()
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        // Returning true tells TextureView to release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    /**
     * Losing focus unregisters the view, so queued and later redraws are skipped; regaining focus
     * registers it again and draws once.
     */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        if (hasWindowFocus) {
            val addSuccess = SurfaceViewControl.INSTANCE.addBaseSurfaceView(mKey, this)
            if (addSuccess) {
                invalidateSurface()
            }
        } else {
            SurfaceViewControl.INSTANCE.removeBaseSurfaceView(mKey)
        }
    }

    /**
     * Runs on a pool thread; synchronization keeps two queued frames for the same view from
     * holding the canvas at once.
     */
    @Synchronized
    fun refreshSurface() {
        var canvas: Canvas? = null
        try {
            // lockCanvas yields null when no surface is ready, so the frame is dropped and the
            // finally block has nothing to unlock.
            canvas = lockCanvas(null) ?: return
            // Clears to fully transparent pixels, in line with the non-opaque setting, so each
            // frame starts empty instead of drawing over the previous one.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            onSurfaceDraw(canvas)
        } catch (e: Exception) {
        } finally {
            // Any exception from onSurfaceDraw is swallowed, and a locked canvas is still posted
            // here.
            if (canvas != null) {
                unlockCanvasAndPost(canvas)
            }
        }
    }

    abstract fun onSurfaceDraw(canvas: Canvas)

    /**
     * A non-null background is passed on only below API 24; null is ignored, and so is everything
     * from API 24 up.
     */
    override fun setBackgroundDrawable(background: Drawable?) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (background != null) {
                super.setBackgroundDrawable(background)
            }
        }
    }

    private inner class RedrawHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                MSG_REDRAW -> {
                    // Records when the frame was submitted, not when drawing finished;
                    // invalidateSurface measures against this value.
                    mLastDraw = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.submitRunnable(mKey)
                }
                MSG_THREAD_REDRAW -> {
                    mLastDraw = System.currentTimeMillis()
                    SurfaceViewControl.INSTANCE.submitRunnable(mKey, mThreadRunnable!!)
                }
            }
        }
    }
}
