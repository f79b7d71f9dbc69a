/*
 * Forwards activity resume and pause events to each analytics SDK whose flag IxtafenApplication
 * enabled. It also counts live activities so shared modules are released once the last one is
 * destroyed. The flags are read on every event, so they use the values stored in the application's
 * onCreate.
 */
package com.zaldelia.lib.ixtafen

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.zaldelia.lib.ixtafen.module.ModuleInitializer
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.analytics.MobclickAgent

/**
 * [Application.ActivityLifecycleCallbacks] Default implementation.
 * for UMeng and Adjust
 */
internal class LifecycleCallbacks : Application.ActivityLifecycleCallbacks {

    /**
     * Goes up on create and down on destroy. For example, two activities created and then both
     * destroyed bring it back to 0.
     */
    private var activityCount = 0

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityCount++
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {
        if (IxtafenApplication.isAdjustEnabled)
            Adjust.onResume()
        if (IxtafenApplication.isUmengEnabled)
            MobclickAgent.onResume(activity)
        if (IxtafenApplication.isYfEnabled)
            YFDataAgent.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        if (IxtafenApplication.isAdjustEnabled)
            Adjust.onPause()
        if (IxtafenApplication.isUmengEnabled)
            MobclickAgent.onPause(activity)
        if (IxtafenApplication.isYfEnabled)
            YFDataAgent.onPause()
    }

    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {
        activityCount--
        if (activityCount == 0) {
            // Only the destroy that brings the count to zero releases the modules. A later create
            // counts up from zero again.
            ModuleInitializer.release()
        }
        if (IxtafenApplication.isYfEnabled)
            YFDataAgent.onDestroy()
    }
}
