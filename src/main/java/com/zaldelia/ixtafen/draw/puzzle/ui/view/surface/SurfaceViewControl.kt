/*
 * A process-wide singleton that maps view keys to registered BaseSurfaceViews and hands their
 * redraws to one lazily created SurfaceThreadPool. A draw is queued only while its key is
 * registered. The key is looked up again on the pool thread, so a view removed in the meantime is
 * not drawn.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.surface

import java.util.HashMap

/**
 * 控制类
 */
class SurfaceViewControl{
    /**
     * 控制线程资源
     */
    private val mSurfaceThreadPool:SurfaceThreadPool by lazy {
        // Sets the shared maximum before construction, so this pool's executor is built with 2. It
        // is first created inside submitRunnable, which BaseSurfaceView calls on the main thread.
        SurfaceThreadPool.setMaxPoolCount(2)
        SurfaceThreadPool()
    }

    /**
     * 视图保存
     */
    private val mBaseSurfaceViewManager: HashMap<String,BaseSurfaceView> = HashMap()

    /**
     * 单例
     */
    companion object {
        val INSTANCE: SurfaceViewControl by lazy{
            SurfaceViewControl()
        }
    }

    fun addBaseSurfaceView(key: String, baseSurfaceView: BaseSurfaceView):Boolean{
        // A duplicate key is neither replaced nor re-registered.
        if (!mBaseSurfaceViewManager.containsKey(key)){
            mBaseSurfaceViewManager[key] = baseSurfaceView
            return true
        }
        return false
    }

    fun removeBaseSurfaceView(key: String){
        mBaseSurfaceViewManager.remove(key)
    }

    fun submitRunnable(baseSurfaceViewKey: String):Unit {
        if(mBaseSurfaceViewManager.containsKey(baseSurfaceViewKey)){
            mSurfaceThreadPool.submit(Runnable {
                run {
                    // Yields null, and so skips the draw, if the key was removed after queueing.
                    mBaseSurfaceViewManager[baseSurfaceViewKey]?.refreshSurface()
                }
            })
        }
    }
    
    fun submitRunnable(baseSurfaceViewKey: String, runnable: Runnable) {
        if (mBaseSurfaceViewManager.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.submit {
                // The runnable runs even when the view is gone; only the redraw is skipped.
                runnable.run()
                mBaseSurfaceViewManager[baseSurfaceViewKey]?.refreshSurface();
            }
        }
    }
}
