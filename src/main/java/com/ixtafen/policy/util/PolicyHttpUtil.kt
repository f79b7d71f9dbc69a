/*
 * Answers whether the device is connected right now. It returns false when the connectivity
 * service is missing or when there is no active network.
 */
package com.ixtafen.policy.util

import android.content.Context
import android.net.ConnectivityManager

object PolicyHttpUtil {

    /** Whether the device has a connected network now. */
    @Suppress("DEPRECATION")
    fun getNetworkState(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return manager.activeNetworkInfo?.isConnected == true
    }
}
