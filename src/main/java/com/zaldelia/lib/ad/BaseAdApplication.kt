/*
 * Acts as the application base that wires analytics, attribution and ad SDKs into app startup,
 * each behind an overridable boolean switch. onCreate publishes the instance through APPCONTEXT,
 * initializes AdConfig and AdHelper, then runs initSdks unless isDeferredInit returns true.
 * initSdks registers a lifecycle callback that forwards resume and pause to Adjust and Umeng,
 * starts each enabled SDK in a fixed order, and ends with the onSdkReady hook.
 */
package com.zaldelia.lib.ad

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils

import androidx.multidex.MultiDex

import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.ixtafen.nativead.NativeAd
import com.zaldelia.lib.ad.config.AdConfig
import com.zaldelia.lib.ad.d.AdEventBus
import com.zaldelia.lib.ad.helper.AdHelper
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.fineboost.sdk.dataacqu.listener.AcquInitCallBack
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

abstract class BaseAdApplication : Application() {

    companion object {
        /**
         * Set at the start of onCreate; reading it earlier, such as from attachBaseContext, throws
         * because the lateinit property is still unset.
         */
        lateinit var APPCONTEXT: BaseAdApplication

        /**
         * Bound to the main looper, so anything posted through it runs on the UI thread.
         */
        val mainHandler = Handler(Looper.getMainLooper())
    }

    override fun onCreate() {
        super.onCreate()
        APPCONTEXT = this
        AdConfig.init(this)
        AdHelper.init()
        // When deferred init is on, onCreate skips initSdks and nothing in this class calls it
        // later, so the subclass has to trigger it.
        if (!isDeferredInit())
            initSdks()
    }

    /**
     * sdk初始化
     */
    fun initSdks() {
        registerActivityLifecycleCallbacks(LifecycleHandler())
        //友盟
        if (isUmengEnabled()) {
            // preInit and init get the same key and channel; by default these come from the
            // umeng_sdk_key and store_channel string resources.
            UMConfigure.preInit(this, getUmengKey(), getChannel())
            @Suppress("DEPRECATION")
            UMConfigure.init(
                this, getUmengKey(), getChannel(),
                1, null
            )
        }
        //adjust
        if (isAdjustEnabled()) {
            Adjust.onCreate(AdjustConfig(this, getAdjustToken(), AdjustConfig.ENVIRONMENT_PRODUCTION))
        }
        // 数据收集sdk
        if (isDataAcquEnabled()) {
            YFDataAgent.init(this, object : AcquInitCallBack {
                override fun onInitSuccess() {
                    if (isNativeAdEnabled()) {
                        // The event bus is posted only after data acquisition reports success; a
                        // failure is ignored.
                        AdEventBus.instance.post()
                    }
                }

                override fun onInitFailed(msg: String?) {}
            })
        }
        //广告管理器
        if (isAdManagerEnabled() && isAdCoreEnabled()) {
            // Runs only when both the manager and core switches are true; turning off either one
            // skips starting AdHelper.
            AdHelper.getInstance().start()
        }
        //自有广告
        if (isNativeAdEnabled() && isDataAcquEnabled()) {
            // An empty app id aborts startup here, and the default getIxtafenAppId returns an
            // empty string, so subclasses enabling this path must override it.
            if (TextUtils.isEmpty(getIxtafenAppId())) {
                throw Throwable("NativeAd : ixtafenAppId is null!!!")
            }
            // With the default switches this block is skipped, because isDataAcquEnabled returns
            // false; both native ads and data acquisition must be on to reach it.
            NativeAd.setGlobalVariable("ixtafenAppId", getIxtafenAppId())
            NativeAd.setGlobalVariable("area_id", "main")
            NativeAd.setGlobalVariable("channel", getString(R.string.store_channel))
        }
        // Called after every enabled SDK above has been set up, and also when all switches are
        // off.
        onSdkReady()
    }

    /**
     * 子类需要初始化的sdk重写此方法
     */
    open fun onSdkReady() {

    }


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // attachBaseContext runs before onCreate, so an override of isMultiDexEnabled cannot rely
        // on state set up in onCreate.
        if (isMultiDexEnabled())
            MultiDex.install(this)
    }

    open fun getUmengKey(): String {
        return getString(R.string.umeng_sdk_key)
    }

    open fun getChannel(): String {
        return getString(R.string.store_channel)
    }

    open fun getAdjustToken(): String {
        return getString(R.string.adjust_token)
    }

    open fun getIxtafenAppId(): String = ""

    abstract fun isDebugBuild(): Boolean

    //=============================可重写的开关，子类自行控制===============================
    /**
     * 友盟开关，默认开启
     */
    open fun isUmengEnabled(): Boolean {
        return true
    }

    /**
     * adjust开关，默认开启
     */
    open fun isAdjustEnabled(): Boolean {
        return true
    }

    /**
     * 自有广告开关 默认开启
     */
    open fun isNativeAdEnabled(): Boolean {
        return true
    }

    /**
     * 核心库开关 默认开启
     */
    open fun isAdCoreEnabled(): Boolean {
        return true
    }

    /**
     * 默认开启
     */
    open fun isBreakAdEnabled(): Boolean {
        return true
    }

    /**
     * 广告管理器 默认开启
     */
    open fun isAdManagerEnabled(): Boolean {
        return true
    }

    /**
     * 数据收集 默认关闭
     */
    open fun isDataAcquEnabled(): Boolean {
        return false
    }

    /**
     * 默认开启
     */
    open fun isClassEnabled(): Boolean {
        return true
    }

    /**
     * 默认开启
     */
    open fun isCatchEnabled(): Boolean {
        return true
    }

    /**
     * 默认关闭
     */
    open fun isFinalEnabled(): Boolean {
        return false
    }

    /**
     * 默认开启
     */
    open fun isConstEnabled(): Boolean {
        return true
    }

    /**
     * multiDex开关，默认开启
     */
    open fun isMultiDexEnabled(): Boolean {
        return true
    }

    /**
     * 延迟初始化，默认关闭
     */
    open fun isDeferredInit(): Boolean {
        return false
    }


    private class LifecycleHandler : Application.ActivityLifecycleCallbacks {
        /**
         * Raised on each create and lowered on each destroy, so it tracks activities that exist
         * between those two callbacks.
         */
        private var activityCount = 0
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            ++activityCount
        }


        override fun onActivityResumed(activity: Activity) {
            // Switches are re-read through APPCONTEXT on each resume and pause, so forwarding
            // follows their current values rather than those seen by initSdks.
            if (APPCONTEXT.isAdjustEnabled())
                Adjust.onResume()
            if (APPCONTEXT.isUmengEnabled()) {
                MobclickAgent.onResume(activity)
            }
        }

        override fun onActivityPaused(activity: Activity) {
            if (APPCONTEXT.isAdjustEnabled())
                Adjust.onPause()
            if (APPCONTEXT.isUmengEnabled()) {
                MobclickAgent.onPause(activity)
            }
        }

        override fun onActivityDestroyed(activity: Activity) {
            --activityCount
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    }

}
