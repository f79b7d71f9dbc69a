/*
 * Declares the app-facing SDK interface, with a default body for every member so an implementer
 * overrides only what it needs. The provider's anonymous fallback object runs exactly these
 * defaults. They report permissive results: game time allowed, network available, real-name
 * authentication passed, and exit running its callback at once.
 */
package com.ixtafen.sdkx

import android.app.Activity
import android.content.Context
import androidx.appcompat.app.AppCompatActivity

/**
 * Core SDKX interface exposed to the app layer.
 */
interface SdkXComponent {
    val channel: String get() = ""
    val uniqueId: String get() = ""
    fun getOnlineParam(key: String): String = ""
    fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) = Unit

    fun isGameTime(): Boolean = true
    fun hasAdCard(): Boolean = false
    fun showAdCard(eventParams: Map<String, Any?>) = Unit

    fun checkNetworkAvailable(activity: Activity): Boolean = true
    /**
     * The default returns false without calling onExit, even though isGameTime defaults to true.
     */
    fun checkGameTime(context: Context, onExit: () -> Unit): Boolean = false

    fun showSchoolAgeDialog(activity: Activity, age: Int, onDismiss: () -> Unit) = Unit
    fun showRealNameAuthDialog(activity: Activity, callback: (authEnabled: Boolean, authSucceeded: Boolean) -> Unit) {
        // The callback runs synchronously, before this method returns, with both flags true.
        callback(true, true)
    }
    fun showTerms(activity: Activity) = Unit
    fun showPrivatePolicy(activity: Activity) = Unit
    fun exit(activity: Activity, onExit: () -> Unit) = onExit()
    fun showFeedback() = Unit
    fun showRateDialog(activity: Activity, isPublicRelease: Boolean) = Unit

    fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>? = null) = Unit

    fun verifyPurchase(purchase: Purchase) = Unit

    fun launchFlow(
        activity: AppCompatActivity,
        actions: List<LaunchAction>? = null,
        callback: (LaunchAction, Boolean) -> Unit
    ) {
        // Only the last requested action is reported, once and always as successful. For example,
        // [A, B] gives callback(B, true). A null or empty list reports CHECK_GAME_TIME.
        val last = actions?.lastOrNull() ?: LaunchAction.CHECK_GAME_TIME
        callback(last, true)
    }

}
