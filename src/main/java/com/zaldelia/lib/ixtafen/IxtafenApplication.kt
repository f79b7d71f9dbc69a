/*
 * Base Application that asks the subclass's overridable should* hooks once in onCreate, stores the
 * answers in companion flags, and then starts UMeng, Adjust and the YF data agent as enabled. It
 * then registers LifecycleCallbacks, which reads those flags on every activity event. It also
 * initialises ModuleInitializer and wires it to NativeAdSdk. Subclasses must implement
 * isPrivacyRequired. They can override the hooks and key getters, which all run during onCreate
 * before any SDK starts.
 */
package com.zaldelia.lib.ixtafen

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.Looper
import androidx.multidex.MultiDex
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.NativeAdListener
import com.ixtafen.nativead.NativeAdSdk
import com.zaldelia.lib.ixtafen.module.ModuleInitializer
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.umeng.commonsdk.UMConfigure

/**
 *
 * 自定义Application需继承自此类。
 * App获取的回调最先由此类接收。
 */
abstract class IxtafenApplication : Application() {

    companion object {
        /**
         * Created when the companion loads and bound to the main looper, so work posted from any
         * thread runs on the UI thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())

        private var privacyAccepted = false

        private var adjustEnabled = false
        private var yfEnabled = false
        private var umengEnabled = false
        private var defaultEnabled = false
        private var adjustReady = true
        private var analyticsEnabled = true
        private var preloadEnabled = true
        private var pushEnabled = true

        val isAdjustReady: Boolean
            get() = adjustReady

        val isAnalyticsEnabled: Boolean
            get() = analyticsEnabled

        val isPreloadEnabled: Boolean
            get() = preloadEnabled

        val isPushEnabled: Boolean
            get() = pushEnabled

        val isAdjustEnabled: Boolean
            get() = adjustEnabled

        val isYfEnabled: Boolean
            get() = yfEnabled

        val isUmengEnabled: Boolean
            get() = umengEnabled

        val isPrivacyAccepted: Boolean
            get() = privacyAccepted

        /**
         * Assigned first thing in onCreate; reading it earlier throws
         * UninitializedPropertyAccessException.
         */
        lateinit var APPCONTEXT: Context
    }

    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // Runs before onCreate so that classes in secondary dex files can load during startup.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        APPCONTEXT = this

        // Stays false while consent is required, e.g. isPrivacyRequired() returning true gives
        // privacyAccepted = false.
        privacyAccepted = !isPrivacyRequired()

        adjustReady = shouldEnablePreload()
        adjustEnabled = shouldInitAdjust()
        yfEnabled = shouldInitYf()
        umengEnabled = shouldInitUmeng()
        defaultEnabled = shouldInitData()
        analyticsEnabled = shouldEnableAnalytics()
        pushEnabled = shouldEnablePush()
        preloadEnabled = shouldEnableCache()

        // umeng
        if (shouldInitUmeng()) {
            // preInit runs before init with the same key and channel, both read from string
            // resources unless overridden.
            UMConfigure.preInit(this, getUmengKey(), getStoreChannel())
            UMConfigure.init(
                this,
                getUmengKey(),
                getStoreChannel(),
                UMConfigure.DEVICE_TYPE_PHONE,
                null
            )
        }

        // adjust
        if (shouldInitAdjust()) {
            // Always uses the production environment, with the token from getAdjustToken.
            val config = AdjustConfig(this, getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION)
            Adjust.onCreate(config)
        }

        if (shouldInitYf()) {
            YFDataAgent.init(this, YFInitCallback())
        }

        // lifecycle callback [umeng,adjust]
        registerActivityLifecycleCallbacks(LifecycleCallbacks())

        // Must run before the get() calls below.
        ModuleInitializer.init()

        // Both hooks must return true, so turning off either one skips module loading and the
        // native-ad listener.
        if (shouldInitNativeAd() && shouldInitData()) {
            ModuleInitializer.get().load()
            // The object from get() must implement NativeAdListener, or this cast throws
            // ClassCastException.
            NativeAdSdk.setListener(ModuleInitializer.get() as NativeAdListener)
        }
    }

    open fun shouldEnablePreload(): Boolean {
        return true
    }

    open fun shouldInitData(): Boolean {
        return true
    }

    open fun shouldInitYf(): Boolean {
        return false
    }

    open fun shouldEnableAnalytics(): Boolean {
        return true
    }

    open fun shouldInitUmeng(): Boolean {
        return true
    }

    open fun shouldInitAdjust(): Boolean {
        return true
    }

    open fun shouldEnableCache(): Boolean {
        return true
    }

    open fun shouldInitNativeAd(): Boolean {
        return true
    }

    open fun shouldEnablePush(): Boolean {
        return true
    }

    /**
     * Each concrete application must decide this; privacyAccepted holds its negation, so a required
     * consent starts as not accepted.
     */
    abstract fun isPrivacyRequired(): Boolean

    /**
     * @return UMeng Token
     */
    open fun getUmengKey(): String {
        // Subclasses can override to supply the key some other way, since onCreate reads it
        // through this method.
        return getString(R.string.umeng_sdk_key)
    }

    /**
     * @return UMeng渠道
     */
    open fun getStoreChannel(): String {
        return getString(R.string.store_channel)
    }

    /**
     * @return Adjust Token
     */
    open fun getAdjustToken(): String {
        return getString(R.string.adjust_token)
    }
}
