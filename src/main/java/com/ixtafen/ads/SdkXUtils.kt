package com.ixtafen.ads

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.os.Bundle
import android.util.Log
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.lib.core.manager.SdkManager
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.builder.NetworkAvailableBuilder
import com.ixtafen.policy.builder.PolicyContentBuilder
import com.ixtafen.sdkx.EventEndPoint
import com.umeng.commonsdk.UMConfigure
import java.lang.ref.WeakReference
import java.util.UUID

// Helpers of SdkX: its sdkX_* strings, preferences, logging, the current activity, and the set-up
// of each analytics end point.

private const val TAG = "SdkX"

private lateinit var appContext: Context
private val sdkXStrings = HashMap<String, String>()
/**
 * Weak, so a finished activity can be collected. getCurrentActivity then throws.
 */
private var currentActivity: WeakReference<Activity>? = null
@Volatile
private var isYFInited = false
@Volatile
private var isUmengStarted = false

/** Keeps the app context whose sdkX_* string resources [getSdkXString] reads. */
internal fun readSdkxStrings(context: Context) {
    appContext = context.applicationContext
    // The cache is emptied so later reads go to the new context.
    sdkXStrings.clear()
}

/** The sdkX_* string resource named [name], "" when the app has none. */
internal fun getSdkXString(name: String): String = synchronized(sdkXStrings) {
    // Names with no resource are cached as "" too, so each name is looked up once. readSdkxStrings
    // must run first, or the lateinit appContext throws.
    sdkXStrings.getOrPut(name) { StringResourceValueReader(appContext).getString(name) ?: "" }
}

/**
 * Null, empty and whitespace-only strings are invalid.
 */
internal fun String?.isValid(): Boolean = !isNullOrBlank()

internal fun prefs(context: Context): SharedPreferences = context.getSharedPreferences("sdkx", Context.MODE_PRIVATE)

/**
 * Catches every Throwable, errors included, and logs it without rethrowing.
 */
internal fun safeRun(block: () -> Unit) {
    try {
        block()
    } catch (e: Throwable) {
        Log.e(TAG, "safeRun", e)
    }
}

/**
 * True only when the "SdkX" tag's log level is set to DEBUG or lower.
 */
internal fun isLoggable(): Boolean = Log.isLoggable(TAG, Log.DEBUG)

/** A debuggable build counts as a test build. */
internal fun isTest(): Boolean = appContext.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0

internal fun log(msg: String) {
    Log.i(TAG, msg)
}

internal fun logd(msg: String) {
    Log.d(TAG, msg)
}

internal fun logw(msg: String) {
    Log.w(TAG, msg)
}

internal fun loge(msg: String) {
    Log.e(TAG, msg)
}

internal fun setCurrentActivity(activity: Activity) {
    currentActivity = WeakReference(activity)
}

internal fun getCurrentActivity(): Activity =
    currentActivity?.get() ?: throw IllegalStateException("no current activity")

internal fun getPackageName(): String = appContext.packageName

/** The channel the app was published on also names the channel of the Ixtafen library. */
internal fun setExtraOverseaChannel(channel: String) {
    IxtafenCore.getSdkLocalConfig().setChannel(channel)
}

/** The ad unit ids AppLovin loads first: banner, interstitial and video, those the app has. */
internal fun resolveAdIds(context: Context): List<String>? =
    listOf("sdkX_bannerId", "sdkX_interstitialId", "sdkX_videoId").map { getSdkXString(it) }
        .filter { it.isValid() }.takeIf { it.isNotEmpty() }

/** Once the network is back, Remote Config fetches what it could not fetch offline. */
internal fun registerNetworkCallback(context: Context) = safeRun {
    val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    // If a network is already up, onAvailable fires right after registration, so a fetch also
    // happens then. Failures to register are only logged.
    manager.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) = safeRun {
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }
    })
}

/** Remembers whether AppLovin placed the user under the GDPR (Google's EU user consent policy). */
internal fun trackGoogleDMA(context: Context, isGdpr: Boolean) {
    // apply() writes in the background.
    prefs(context).edit().putBoolean("isGdprRegion", isGdpr).apply()
    logd("consent flow geography GDPR: $isGdpr")
}

/** Starts the analytics end points asked for: Umeng, Firebase and the Yifan data agent. */
internal fun initAnalysis(context: Context, umeng: Boolean, firebase: Boolean, yf: Boolean) {
    if (umeng) initUmeng(context)
    // Firebase starts only when the google_app_id string resource exists.
    if (firebase && StringResourceValueReader(context).getString("google_app_id").isValid()) {
        safeRun { FirebaseAnalytics.getInstance(context) }
    }
    if (yf) initYF(context)
}

internal fun initAdjust(context: Context) {
    val token = getSdkXString("sdkX_adjustId")
    if (!token.isValid()) return
    safeRun {
        // A debuggable build reports to Adjust's sandbox.
        Adjust.onCreate(AdjustConfig(context, token,
            if (isTest()) AdjustConfig.ENVIRONMENT_SANDBOX else AdjustConfig.ENVIRONMENT_PRODUCTION))
    }
}

internal fun initUmeng(context: Context) {
    val appKey = getSdkXString("sdkX_umengId")
    if (!appKey.isValid() || isUmengStarted) return
    // Set before init, so later calls never init again, even if this init throws.
    isUmengStarted = true
    safeRun {
        UMConfigure.init(context.applicationContext, appKey, SdkX.channel, UMConfigure.DEVICE_TYPE_PHONE, null)
    }
}

internal fun initYF(context: Context) = safeRun {
    YFDataAgent.init(context.applicationContext, object : AcquInitCallBack {
        override fun onInitSuccess() {
            // Only success sets the flag. After a failed init, resume, pause and
            // isEventTrackerInited stay off.
            isYFInited = true
        }
    })
}

internal fun isEventTrackerInited(): Boolean = isYFInited

internal fun yfSetUserProperty(key: String, value: Any) {
    YFDataAgent.trackUserSet(mapOf(key to value))
}

/** Tracks the launch to the Yifan data agent when the library config asks for automatic events. */
internal fun trackAutoEventIfNeed(activity: Activity) {
    if (SdkManager.canAutoEvent()) SdkX.trackEvent(EventEndPoint.YF, "app_launch", null)
}

internal fun bundleOf(vararg pairs: Pair<String, Any?>): Bundle = Bundle().apply {
    for ((key, value) in pairs) {
        when (value) {
            // A null value is stored as a null string. Unlisted types are stored as their
            // toString(), so the Short 3 becomes "3".
            null -> putString(key, null)
            is String -> putString(key, value)
            is Int -> putInt(key, value)
            is Long -> putLong(key, value)
            is Double -> putDouble(key, value)
            is Float -> putFloat(key, value)
            is Boolean -> putBoolean(key, value)
            else -> putString(key, value.toString())
        }
    }
}

/** A random id made on first use and kept. */
internal fun getUniqueId(): String {
    val prefs = prefs(appContext)
    return prefs.getString("uniqueId", null) ?: UUID.randomUUID().toString().also {
        prefs.edit().putString("uniqueId", it).apply()
    }
}

/** The store page of this app, on Google Play or Amazon's store, whichever is on the device. */
internal fun getAppStoreUrl(): String? {
    fun installed(pkg: String) = try {
        appContext.packageManager.getPackageInfo(pkg, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }
    // Play is checked first, so with both stores installed Play wins.
    return when {
        installed("com.android.vending") -> "https://play.google.com/store/apps/details?id=" + getPackageName()
        installed("com.amazon.venezia") -> "amzn://apps/android?p=" + getPackageName()
        else -> null
    }
}

/** Whether the network is up; if not, the policy library's network dialog tells the user. */
@Suppress("DEPRECATION")
internal fun checkNetwork(activity: Activity): Boolean =
    NetworkAvailableBuilder(activity).setDialogOnUnAvailable { }.isAvailable()

/** Opens the privacy policy (true) or the terms of service (false). */
internal fun Activity.showDialog(isPolicy: Boolean) = EwPolicySDK.showPolicyContent(
    this, if (isPolicy) PolicyContentBuilder.PRIVACY_POLICY else PolicyContentBuilder.TERMS_OF_SERVICE
)
