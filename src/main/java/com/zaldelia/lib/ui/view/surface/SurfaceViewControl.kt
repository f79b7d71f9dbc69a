/*
 * Keeps the registry of live BaseSurfaceView instances, keyed by each view's random key, and
 * routes their redraw requests onto one shared SurfaceThreadPool. A request for a key that is not
 * in the registry is ignored.
 */
package com.zaldelia.lib.ui.view.surface

/**
 * @功能介绍  管理 baseSurfaceview 子view 刷新控制
 **/
internal class SurfaceViewControl {

    companion object {

        val INSTANCE: SurfaceViewControl by lazy { SurfaceViewControl() }
    }

    private val mBaseSurfaceViewManager: HashMap<String, BaseSurfaceView> = hashMapOf()
    private val mSurfaceThreadPool: SurfaceThreadPool by lazy {
        // The max count is set just before construction because the executor reads it when it is
        // built.
        SurfaceThreadPool.setMaxPoolCount(2)
        SurfaceThreadPool()
    }

    fun addBaseSurfaceView(key: String, baseSurfaceView: BaseSurfaceView): Boolean {
        // Returns false for a key that is already present, leaving the existing entry unchanged.
        if (!mBaseSurfaceViewManager.containsKey(key)) {
            mBaseSurfaceViewManager[key] = baseSurfaceView
            return true
        }
        return false
    }

    fun removeBaseSurfaceView(key: String) {
        mBaseSurfaceViewManager.remove(key)
    }

    fun submitRunnable(baseSurfaceViewKey: String) {
        if (mBaseSurfaceViewManager.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.submit {
                // The view is looked up again when the task runs, so a view removed after
                // submission is skipped.
                mBaseSurfaceViewManager[baseSurfaceViewKey]?.refreshSurface()
            }
        }
    }

    fun submitRunnable(baseSurfaceViewKey: String, runnable: Runnable) {
        if (mBaseSurfaceViewManager.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.submit {
                runnable.run()
                mBaseSurfaceViewManager[baseSurfaceViewKey]?.refreshSurface()
            }
        }
    }
}
