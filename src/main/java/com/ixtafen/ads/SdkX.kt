/*
 * SdkX is a process-wide singleton that ties app startup to ad mediation, analytics, remote
 * config, consent handling and a few in-app dialogs. init must run first from the Application: it
 * reads config strings and manifest metadata, starts the AppLovin SDK asynchronously, and starts
 * analytics and Adjust. launchFlow then runs an ordered list of launch actions on an activity,
 * chaining them through callbacks; once all succeed, runSequence finishes the deferred setup
 * (remote config, Umeng, ads) and reports success. Analytics calls made before their endpoint is
 * ready wait in cacheEvents until firePendingAnalyseEvents replays them, while volatile flags and
 * pendingAction coordinate with the AppLovin init callback.
 */
package com.ixtafen.ads

import android.app.Activity
import android.app.Application
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustEvent
import com.applovin.sdk.AppLovinMediationProvider
import com.applovin.sdk.AppLovinSdk
import com.applovin.sdk.AppLovinSdkConfiguration
import com.applovin.sdk.AppLovinSdkSettings
import com.ixtafen.ad.card.IxtafenAdCard
import com.ixtafen.dialog.rate.IxtafenRateDialog
import com.ixtafen.feedback.Feedback
import com.ixtafen.lib.core.IxtafenCore
import com.ixtafen.policy.EwPolicySDK
import com.ixtafen.policy.dialog.PrivatePolicyDialog
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.EventEndPoint.*
import com.ixtafen.sdkx.LaunchAction
import com.ixtafen.sdkx.LaunchAction.*
import com.ixtafen.sdkx.Purchase
import com.ixtafen.sdkx.SdkXComponent
import com.fineboost.sdk.dataacqu.YFDataAgent
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.safedk.android.utils.Logger
import com.umeng.analytics.MobclickAgent
import com.ralvodex.sdk.purchase.VerifyHelper
import java.util.concurrent.CopyOnWriteArrayList

object SdkX : SdkXComponent {

    private lateinit var app: Application
    /**
     * Events and user properties waiting for their endpoint to become ready; a copy-on-write list
     * lets firePendingAnalyseEvents iterate a snapshot while other threads keep adding.
     */
    private val cacheEvents = CopyOnWriteArrayList<CacheEvent>()

    /**
     * Default store name, replaced in init when the manifest carries APP_STORE metadata.
     */
    override var channel: String = "Google Play"
        private set
    /**
     * True only when the MAX consent flow is on and the policy was not yet accepted; then
     * removable components start in the AppLovin init callback and YF starts at the end of the
     * launch flow instead of in init.
     */
    @Volatile
    private var initYFWhenLaunchComplete = false
    @Volatile
    private var hasUmeng = false
    @Volatile
    private var isUmengInited = false
    @Volatile
    private var isAdCardInited = false
    @Volatile
    private var isAdjustInited = true
    /**
     * Set in the AppLovin init callback; while false, Ads.init and the CMP policy step are parked
     * in pendingAction.
     */
    @Volatile
    var isApplovinInited = false
    @Volatile
    private var isUsingMaxCMP = false
    private var firebaseAnalytics: FirebaseAnalytics? = null
    /**
     * Reported to the launch callback on success; updated only for a non-empty action list, so an
     * empty list reports the previous value, initially SHOW_POLICY.
     */
    private var lastLaunchAction: LaunchAction = SHOW_POLICY
    /**
     * Holds a single action, so a later assignment replaces an earlier one; the AppLovin init
     * callback runs it once and then clears it.
     */
    var pendingAction: (() -> Unit)? = null
    /**
     * Set by the non-CMP policy step so the end of runSequence runs only the Umeng and ads part of
     * deferInit.
     */
    private var isDeferInited = false

    /**
     * The flags select the parts: initFirstPart true with initAll false runs only remote config,
     * initFirstPart false runs only Umeng and ads, initAll true runs both. Remote config is
     * touched only after launchFlow created firebaseAnalytics.
     */
    private fun deferInit(activity: AppCompatActivity, initFirstPart: Boolean, initAll: Boolean = false) {
        if (firebaseAnalytics != null && (initAll || initFirstPart)) {
            // A 3600-second minimum interval means a fetch within an hour of the last one uses
            // cached values.
            FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(
                FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600)
                    .build()
            )
            FirebaseRemoteConfig.getInstance().fetchAndActivate()
        }

        if (initAll || !initFirstPart) {
            initUmeng(activity)
            firePendingAnalyseEvents(UMENG)
            // If AppLovin is not ready yet, runSequence parks Ads.init in pendingAction instead.
            if (isApplovinInited) {
                Ads.init(activity)
            }
        }
    }

    /**
     * The ready flag is set before replay so that trackEvent and setUserProperty send directly
     * instead of queueing the entry again. YF has no flag here; its readiness comes from
     * isEventTrackerInited.
     */
    private fun firePendingAnalyseEvents(endPoint: EventEndPoint) {
        if (endPoint == UMENG) isUmengInited = true
        else if (endPoint == ADJUST) isAdjustInited = true

        if (cacheEvents.isNotEmpty()) {
            // Matching entries are copied first so that only the replayed ones are removed,
            // leaving entries for other endpoints in the queue.
            val cacheEventList = ArrayList<CacheEvent>()
            cacheEvents.forEach {
                if (it.endPoint == endPoint) cacheEventList.add(it)
            }
            for (it in cacheEventList) {
                // Property entries are always queued with a non-null value by setUserProperty, so
                // the value is present here.
                if (it.isEvent) trackEvent(endPoint, it.key, it.params)
                else setUserProperty(endPoint, it.key, it.value!!)
            }
            cacheEvents.removeAll(cacheEventList.toSet())
        }
    }

    /**
     * The ad card starts only when a valid app id string is configured, with debug logging in
     * loggable or test builds; isAdCardInited becomes true only after init returns, which keeps
     * hasAdCard and showAdCard inert otherwise.
     */
    private fun initRemovableComponent(context: Context) {
        getSdkXString("sdkX_ixtafen_app_id")
            .takeIf {
                it.isValid()
            }?.let { ixtafenId ->
                safeRun {
                    if (isLoggable() || isTest()) {
                        IxtafenCore.setDebug(true)
                        IxtafenAdCard.setDebug(true)
                    }
                    IxtafenAdCard.init(context, ixtafenId, channel)
                    isAdCardInited = true
                    log("IxtafenAdCard inited")
                }
            }

        safeRun {
            VerifyHelper.getInstance().init(context)
        }
    }

    override val uniqueId: String get() = getUniqueId()
    /**
     * Short-circuits, so IxtafenAdCard is not queried before its init.
     */
    override fun hasAdCard(): Boolean = isAdCardInited && IxtafenAdCard.hasAd(getCurrentActivity())

    /**
     * Must run before any tracking call, since app is lateinit and Umeng events use it.
     */
    fun init(context: Application) {
        app = context
        IxtafenCore.init(context)
        readSdkxStrings(context)
        registerNetworkCallback(context)

        val metaData: Bundle? = context.packageManager.run {
            getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        }
        // Any metadata type works because the value is turned into a string.
        if (metaData?.containsKey("APP_STORE") == true) {
            channel = metaData["APP_STORE"].toString()
            setExtraOverseaChannel(channel)
        }
        // Only the text "true", in any letter case, turns the MAX consent flow on.
        isUsingMaxCMP = getSdkXString("sdkX_max_cmp").toBoolean()
        hasUmeng = getSdkXString("sdkX_umengId").isValid()

        val applovinSdkSettings = AppLovinSdkSettings(context).apply {
            setExceptionHandlerEnabled(false)
            if (!isTest()) {
                setCreativeDebuggerEnabled(false)
            }
            resolveAdIds(context)?.let {
                setInitializationAdUnitIds(it)
            }

            // With the MAX consent flow, AppLovin shows the terms and privacy flow itself; a terms
            // URL is set only when valid, and test builds treat the user as being in the GDPR
            // region.
            if (isUsingMaxCMP) {
                termsAndPrivacyPolicyFlowSettings.run {
                    isEnabled = true
                    privacyPolicyUri = Uri.parse(getSdkXString("sdkX_policy_url"))
                    getSdkXString("sdkX_terms_url")
                        .takeIf { it.isValid() }
                        ?.let { termsOfServiceUri = Uri.parse(it) }
                    if (isTest()) {
                        debugUserGeography = AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR
                    }
                }
            }
        }

        // Example: consent flow on and isAcceptPolicy2 unset gives true, so startup of removable
        // components and YF waits; consent flow off gives false and both start right here. The
        // local copy is what the init callback captures.
        val initYFWhenLaunchComplete = isUsingMaxCMP && !prefs(context).getBoolean("isAcceptPolicy2", false)
        this.initYFWhenLaunchComplete = initYFWhenLaunchComplete
        val initRemovableComponent = fun () {
            initRemovableComponent(context)
        }
        AppLovinSdk.getInstance(applovinSdkSettings, context).apply {
            mediationProvider = AppLovinMediationProvider.MAX
            // Order matters: isApplovinInited is set before pendingAction runs, so a resumed
            // launch flow sees AppLovin as ready and goes on to the splash instead of parking
            // another action. The broadcast is limited to this package.
            initializeSdk { sdkConfiguration ->
                if (initYFWhenLaunchComplete) initRemovableComponent()
                trackGoogleDMA(context, sdkConfiguration.consentFlowUserGeography == AppLovinSdkConfiguration.ConsentFlowUserGeography.GDPR)
                isApplovinInited = true
                pendingAction?.invoke()
                pendingAction = null
                context.sendBroadcast(Intent("APPLOVIN_INITIALIZED").apply {
                    setPackage(context.packageName)
                })
                log("AppLovinSdk inited")
            }
        }

        initAnalysis(context, false, true, !initYFWhenLaunchComplete)
        initAdjust(context)
        context.registerActivityLifecycleCallbacks(SdkLifecycleObserver())
        // Without deferral, removable components start at once rather than waiting for AppLovin.
        if (!initYFWhenLaunchComplete) initRemovableComponent()
    }

    /**
     * Cleared while the policy dialog is shown and restored on acceptance, so no splash ad appears
     * over the dialog.
     */
    private var showSplash = true

    /**
     * Runs actions one at a time through their callbacks: success moves to idx + 1, failure
     * reports that action with false and skips all finishing work. Example: [SHOW_POLICY, LOGIN]
     * runs showPolicy, then skipAction, then idx 2 equals the size and the finishing branch runs.
     */
    private fun runSequence(actions: List<Pair<(AppCompatActivity, (Boolean) -> Unit) -> Unit, LaunchAction>>,
                            idx: Int,
                            activity: AppCompatActivity,
                            callback: (LaunchAction, Boolean) -> Unit) {
        if (idx < actions.size) {
            actions[idx].first(activity) { success ->
                if (success) {
                    runSequence(actions, idx + 1, activity, callback)
                } else {
                    callback(actions[idx].second, false)
                }
            }
        } else {
            // When showPolicy already ran the remote config part, only the Umeng and ads part is
            // left; otherwise both run here.
            if (isDeferInited) {
                deferInit(activity, false)
            } else {
                deferInit(activity, true, true)
            }

            // The splash is shown only when AppLovin is ready and showSplash is set, and it is
            // posted to the main thread.
            if (!isApplovinInited) {
                pendingAction = { Ads.init(activity) }
            } else if (showSplash) {
                ContextCompat.getMainExecutor(activity).execute {
                    Ads.showSplashIfAvailable(true)
                }
            }

            Ads.isFirstLaunch = false

            // The deferred YF start happens here, followed by replay of its queued events.
            if (initYFWhenLaunchComplete) {
                initYF(activity)
                firePendingAnalyseEvents(YF)
            }
            trackAutoEventIfNeed(activity)
            callback(lastLaunchAction, true)
        }
    }

    override fun launchFlow(activity: AppCompatActivity,
                            actions: List<LaunchAction>?,
                            callback: (LaunchAction, Boolean) -> Unit) {
        setCurrentActivity(activity)
        // A null list means the policy step alone; only SHOW_POLICY does work, the other actions
        // succeed at once.
        val list = actions ?: listOf(SHOW_POLICY)
        val actionMap = mapOf<LaunchAction, (AppCompatActivity, (Boolean) -> Unit) -> Unit>(
            CHECK_PERMISSIONS to ::skipAction,
            SHOW_POLICY to ::showPolicy,
            LOGIN to ::skipAction,
            CHECK_REAL_NAME to ::skipAction,
            CHECK_GAME_TIME to ::skipAction
        )

        if (list.isNotEmpty()) {
            lastLaunchAction = list.last()
        }

        // Firebase analytics is only created when the app ships a google_app_id resource
        safeRun {
            // Remote config and Firebase events depend on firebaseAnalytics, so they stay off
            // until this call finds a valid resource.
            StringResourceValueReader(activity).getString("google_app_id").takeIf { it.isValid() }?.let {
                firebaseAnalytics = FirebaseAnalytics.getInstance(activity)
            }
        }

        val pairs = list.map {
            // Every requested action must be a key of actionMap; one without an entry throws
            // NullPointerException here.
            actionMap[it]!! to it
        }
        runSequence(pairs, 0, activity, callback)
    }

    /**
     * Returns an empty string until launchFlow has created firebaseAnalytics, otherwise the last
     * activated remote value.
     */
    override fun getOnlineParam(key: String): String = if (firebaseAnalytics == null) "" else {
        FirebaseRemoteConfig.getInstance().getString(key)
    }

    override fun checkNetworkAvailable(activity: Activity): Boolean = checkNetwork(activity)

    private fun skipAction(activity: AppCompatActivity, callback: (Boolean) -> Unit) = callback(true)

    private fun showPolicy(activity: AppCompatActivity, callback: (Boolean) -> Unit) {
        // With the consent flow, AppLovin handles consent; if it is not yet started and acceptance
        // is unrecorded, the sequence pauses until the init callback records acceptance and
        // resumes it.
        if (isUsingMaxCMP) {
            val isAcceptPolicy = prefs(activity).getBoolean("isAcceptPolicy2", false)
            if (!isApplovinInited && !isAcceptPolicy){
                pendingAction = {
                    val editor = prefs(activity).edit()
                    editor.putBoolean("isAcceptPolicy2", true)
                    editor.apply()
                    callback(true)
                }
            } else callback(true)
            return
        }

        // Marking this as done makes runSequence run only the Umeng and Ads part at the end, instead
        // of running deferInit a second time.
        isDeferInited = true
        // The dialog appears only when neither the policy SDK nor the stored flag records
        // acceptance; remote config is fetched right away and the splash is held back until
        // acceptance.
        if (!EwPolicySDK.isAcceptedPrivatePolicy(activity) && !prefs(activity).getBoolean("isAcceptPolicy", false)) {
            showSplash = false
            deferInit(activity, true)

            val dialog = EwPolicySDK.createPrivatePolicyDialog(activity)
                .setPublishArea(2)
                .setOnPrivatePolicyClickListener(object : PrivatePolicyDialog.OnPrivatePolicyClickListener {
                    override fun acceptedPrivatePolicy(acceptAll: Boolean) {
                        // Only acceptAll stores the flags; either way the launch flow continues.
                        if (acceptAll) {
                            val prefs = prefs(activity)
                            val editor = prefs.edit()
                            if (isUsingMaxCMP) {
                                editor.putBoolean("isAcceptPolicy2", true)
                            }
                            editor.putBoolean("isAcceptPolicy", true)
                            editor.apply()
                        }
                        this@SdkX.showSplash = true
                        callback(true)
                    }

                    // The callback is never called, so the sequence stops without finishing work.
                    override fun declinePrivatePolicy() {
                        activity.finish()
                    }
                })
            dialog.show2()
        } else {
            // Already accepted: both deferInit parts run and the flow continues at once.
            deferInit(activity, true, true)
            callback(true)
        }
    }

    /**
     * YF properties queue until the tracker is ready; Firebase receives the value as text and
     * drops it when Firebase was not created; other endpoints ignore properties.
     */
    override fun setUserProperty(endPoint: EventEndPoint, key: String, value: Any) {
        when(endPoint) {
            YF ->
                if (isEventTrackerInited()) {
                    yfSetUserProperty(key, value)
                } else cacheEvents.add(CacheEvent(false, endPoint, key, null, value))
            FIREBASE -> firebaseAnalytics?.setUserProperty(key, value.toString())
            else -> {}
        }
    }

    override fun trackEvent(endPoint: EventEndPoint, key: String, params: Map<String, Any?>?) {
        when(endPoint) {
            YF -> if (isEventTrackerInited()) {
                YFDataAgent.trackEvents(key, params)
            } else cacheEvents.add(CacheEvent(true, endPoint, key, params))
            // Adjust receives only the event key; params are kept only for the queued copy.
            ADJUST -> if (isAdjustInited) {
                val adjustEvent = AdjustEvent(key)
                Adjust.trackEvent(adjustEvent)
            } else cacheEvents.add(CacheEvent(true, endPoint, key, params))
            FIREBASE -> firebaseAnalytics?.run {
                val bundle = params?.run {
                    // Each map entry becomes a bundle entry; null params give an empty bundle.
                    bundleOf(*params.toList().toTypedArray())
                } ?: Bundle()
                logEvent(key, bundle)
            }
            UMENG -> {
                // Without a configured Umeng id, events are dropped rather than queued.
                if (hasUmeng) {
                    if (isUmengInited) {
                        // Null or empty params use the plain event call without a map.
                        if (params.isNullOrEmpty()) MobclickAgent.onEvent(app, key)
                        else MobclickAgent.onEventObject(app, key, params)
                    } else cacheEvents.add(CacheEvent(true, endPoint, key, params))
                }
            }
            else -> {}
        }
    }

    /**
     * Needs the current activity to be an AppCompatActivity and both app id and secret to be
     * valid; the screen opens on the UI thread.
     */
    override fun showFeedback() {
        val activity = getCurrentActivity() as? AppCompatActivity
        if (activity == null) {
            loge("currentActivity is not AppCompatActivity")
            return
        }
        val appId = getSdkXString("sdkX_ixtafen_app_id")
        val appSecret = getSdkXString("sdkX_ixtafen_app_secret")
        if (appId.isValid() && appSecret.isValid()) {
            val versionName = activity.packageManager.getPackageInfo(activity.packageName, 0).versionName
            activity.runOnUiThread {
                Feedback.show(activity, versionName, appId, appSecret)
            }
        } else loge("miss ixtafen_app_id or ixtafen_app_secret")
    }

    /**
     * Each param is set as a global variable before the card shows; nothing happens if the card
     * never started.
     */
    override fun showAdCard(eventParams: Map<String, Any?>) {
        if (isAdCardInited) {
            getCurrentActivity().runOnUiThread {
                eventParams.forEach {
                    IxtafenAdCard.setGlobalVariable(it.key, it.value)
                }
                IxtafenAdCard.show(getCurrentActivity())
            }
        }
    }

    override fun showRateDialog(activity: Activity, isPublicRelease: Boolean) {
        val appCompatActivity = activity as? AppCompatActivity ?: return loge("activity is not AppCompatActivity")
        val appId = getSdkXString("sdkX_ixtafen_app_id")
        val appSecret = getSdkXString("sdkX_ixtafen_app_secret")
        if (appId.isValid() && appSecret.isValid()) {
            trackEvent(YF, "popup_window", mapOf("popup_id" to "rate"))
            appCompatActivity.runOnUiThread {
                IxtafenRateDialog.Builder()
                    .build(appCompatActivity, appId, appSecret, isPublicRelease)
                    .setListener(object : IxtafenRateDialog.Listener {
                        override fun onClickYes(rate: Int, content: String?) {
                            logd("rate dialog clicked yes, rate: $rate")
                            trackEvent(YF, "click", mapOf("popup_id" to "rate", "selection" to "yes"))
                            // Example: a rating of 3 opens feedback; a rating of 5 with a store
                            // URL opens the store page, and with none only a warning is logged.
                            when {
                                rate < 4 -> {
                                    logd("rate dialog clicked yes, rate below four")
                                    showFeedback()
                                    trackEvent(YF, "popup_window", mapOf("popup_id" to "feedback"))
                                }
                                getAppStoreUrl().isNullOrBlank() -> logw("Neither google nor amazon service is available.")
                                else -> {
                                    logd("rate dialog clicked yes, rate above four")
                                    // The http link is tried first and returns on success; if no
                                    // activity handles it, the https link is tried, and a second
                                    // failure is ignored.
                                    var uri = Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())
                                    var intent = Intent(Intent.ACTION_VIEW, uri)
                                    try {
                                        startActivityWithLog(getCurrentActivity(), intent)
                                        return
                                    } catch (ignore: ActivityNotFoundException) {
                                    }

                                    uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())
                                    intent = Intent(Intent.ACTION_VIEW, uri)
                                    try {
                                        startActivityWithLog(getCurrentActivity(), intent)
                                    } catch (ignore: ActivityNotFoundException) {
                                    }
                                }
                            }
                        }

                        override fun onClickNo(rate: Int, content: String?) {
                            logd("rate dialog clicked no, rate: $rate")
                            trackEvent(YF, "click", mapOf("popup_id" to "rate", "selection" to "no"))
                        }

                        override fun onDismiss(userInput: Boolean, rate: Int, content: String?) {
                            // Only a dismissal without input counts as close, so a yes or no
                            // answer is not counted twice.
                            if (!userInput) {
                                logd("rate dialog dismiss without user input")
                                trackEvent(YF, "click", mapOf("popup_id" to "rate", "selection" to "close"))
                            }
                        }
                    })
                    .show()
            }
        } else loge("miss ixtafen_app_id or ixtafen_app_secret")
    }

    override fun verifyPurchase(purchase: Purchase) {
        VerifyHelper.getInstance().verifyPurchase(
            purchase.type.toString().lowercase(),
            purchase.skuId,
            purchase.price,
            purchase.priceMicros,
            purchase.currencyCode,
            purchase.orderId,
            purchase.purchaseToken,
            purchase.purchaseTime,
            null
        )
    }

    override fun showPrivatePolicy(activity: Activity) {
        // With the consent flow, the policy URL opens only if some activity can handle it;
        // otherwise the in-app dialog is shown.
        if (isUsingMaxCMP) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getSdkXString("sdkX_policy_url")))
            if (intent.resolveActivity(activity.packageManager) != null) {
                startActivityWithLog(activity, intent)
            }
        } else {
            activity.showDialog(true)
        }
    }

    override fun showTerms(activity: Activity) {
        // Falls back to the in-app dialog also when the consent flow is on but no valid terms URL
        // is configured.
        if (isUsingMaxCMP && getSdkXString("sdkX_terms_url").isValid()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(getSdkXString("sdkX_terms_url")))
            if (intent.resolveActivity(activity.packageManager) != null) {
                startActivityWithLog(activity, intent)
            }
        } else {
            activity.showDialog(false)
        }
    }

    // Logs the call for SafeDK before starting the activity
    @JvmStatic
    fun startActivityWithLog(activity: Activity, intent: Intent?) {
        // The marker is logged even when the intent is null and nothing is started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V")
        if (intent == null) {
            return
        }
        activity.startActivity(intent)
    }
}
