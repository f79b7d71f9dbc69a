package com.zaldelia.utils

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper

object AssertUtil {
    /** True when there is no context, or its activity is finishing or destroyed. */
    @JvmStatic
    fun activityDestroy(context: Context?): Boolean {
        var c = context ?: return true
        // This unwraps ContextWrappers until it reaches an Activity, and stops on a null or
        // self-referencing base.
        while (c !is Activity && c is ContextWrapper && c.baseContext != null && c.baseContext !== c) {
            c = c.baseContext
        }
        // A context that leads to no Activity counts as alive.
        return c is Activity && (c.isFinishing || c.isDestroyed)
    }
}
