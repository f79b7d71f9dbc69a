package com.zaldelia.google.util

import android.app.Activity

object BillingUtil {
    /** True when the activity is finishing or destroyed, so billing results are not delivered to it. */
    fun activityDestroy(activity: Activity): Boolean = activity.isFinishing || activity.isDestroyed
}
