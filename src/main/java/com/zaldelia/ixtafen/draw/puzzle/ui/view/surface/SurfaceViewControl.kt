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
        // The limit is set before the pool's first construction, so its first executor uses a
        // maximum of 2.
        SurfaceThreadPool.setMaxPoolCount(2)
        SurfaceThreadPool()
    }

    /**
     * 视图保存
     */
    private val mBaseSurfaceViewManger: HashMap<String,BaseSurfaceView> = HashMap()

    /**
     * 单例
     */
    companion object {
        val INSTANCE: SurfaceViewControl by lazy{
            SurfaceViewControl()
        }
    }

    fun addBaseSurfaceView(key: String, baseSurfaceView: BaseSurfaceView):Boolean{
        // A duplicate key returns false, which lets the caller skip its redraw.
        if (!mBaseSurfaceViewManger.containsKey(key)){
            mBaseSurfaceViewManger[key] = baseSurfaceView
            return true
        }
        return false
    }

    fun removeBaseSurfaceView(key: String){
        mBaseSurfaceViewManger.remove(key)
    }

    fun submitRunnable(baseSurfaceViewKey: String):Unit {
        if(mBaseSurfaceViewManger.containsKey(baseSurfaceViewKey)){
            mSurfaceThreadPool.submit(Runnable {
                run {
                    // The map is looked up again when the task runs, so a view removed in the
                    // meantime is not drawn.
                    mBaseSurfaceViewManger[baseSurfaceViewKey]?.refreshSurface()
                }
            })
        }
    }
    
    fun submitRunnable(baseSurfaceViewKey: String, runnable: Runnable) {
        if (mBaseSurfaceViewManger.containsKey(baseSurfaceViewKey)) {
            mSurfaceThreadPool.submit {
                // The caller's runnable runs before the redraw on the same pool thread, even if
                // the view has since been removed.
                runnable.run()
                mBaseSurfaceViewManger[baseSurfaceViewKey]?.refreshSurface();
            }
        }
    }
}
