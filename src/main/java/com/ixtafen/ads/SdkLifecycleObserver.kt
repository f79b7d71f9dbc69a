/*
 * As activity lifecycle callbacks, it records each created or resumed activity as the one
 * getCurrentActivity returns, and pairs Adjust.onResume and onPause with the foreground activity.
 * The Yifan agent gets the same calls only after its init callback has succeeded, which is checked
 * at every resume and pause.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.fineboost.sdk.dataacqu.YFDataAgent

/** Keeps the current activity for SdkX and tells the trackers when the app comes and goes. */
class SdkLifecycleObserver : Application.ActivityLifecycleCallbacks {

    /**
     * Set on creation as well, so an activity is available before its first resume.
     */
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) = setCurrentActivity(activity)

    override fun onActivityStarted(activity: Activity) = Unit

    override fun onActivityResumed(activity: Activity) {
        setCurrentActivity(activity)
        Adjust.onResume()
        if (isEventTrackerInited()) YFDataAgent.onResume()
    }

    override fun onActivityPaused(activity: Activity) {
        Adjust.onPause()
        if (isEventTrackerInited()) YFDataAgent.onPause()
    }

    override fun onActivityStopped(activity: Activity) = Unit

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit

    override fun onActivityDestroyed(activity: Activity) = Unit
}
