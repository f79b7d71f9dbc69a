/*
 * Static facade that forwards app lifecycle, ad, self-promotion, analytics and consent calls to
 * CoreAgent, NGAdsAgent, SelfAgent and AnalyticsAgent. The class shares three static fields:
 * initCallback, initialized and modulePlusRequested. The onCreate overloads report start to the
 * callback, register an UpdateCallback with CoreAgent, and then set up analytics and the ad
 * agents. When CoreAgent fires that callback, SelfAgent data is loaded, the callback's onEnd runs
 * once and initialized becomes true. onLoadAds uses manifest meta-data and cached config to choose
 * between showing the age policy and starting ad data loading.
 */
package com.ew.sdk;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.ew.sdk.adboost.SelfAgent;
import com.ew.sdk.adboost.model.NativeAdData;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.NGAdsAgent;
import com.fineboost.analytics.AnalyticsAgent;
import com.fineboost.analytics.utils.YiException;
import com.fineboost.core.plugin.AppStart;
import com.fineboost.core.plugin.CoreAgent;
import com.fineboost.core.plugin.UpdateCallback;
import com.fineboost.utils.DLog;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class SDKAgent {
    /**
     * Public string tags for ad and feature kinds, exposed for callers; no method in this class
     * reads them.
     */
    public static final String TYPE_GIFT = "gift";
    public static final String TYPE_OFFER = "offer";
    public static final String TYPE_MORE = "more";
    public static final String TYPE_PUSH = "push";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_BANNER = "banner";
    public static final String TYPE_NATIVE = "native";
    public static final String TYPE_INTERSTITIAL = "interstitial";

    public static final String TYPE_ICON = "icon";
    public static final String TYPE_PLAYICON = "playicon";
    public static final String TYPE_AUTODOWN = "autodown";
    public static final String TYPE_TASK = "task";
    public static final String TYPE_SELFNATIVE = "selfnative";
    public static final String TYPE_DEFAULT = "default";

    /**
     * Page names that callers pass as the page argument of the show and has methods; no method in
     * this class reads them.
     */
    public static final String PAGE_MAIN = "main";
    public static final String PAGE_HOME = "home";
    public static final String PAGE_SUCCESS = "success";
    public static final String PAGE_FAIL = "failed";
    public static final String PAGE_EXIT = "exit";
    public static final String PAGE_PAUSE = "pause";
    public static final String PAGE_GIFT = "gift";
    public static final String PAGE_LOADING = "loading";
    public static final String PAGE_APPOUT = "appout";
    public static final String PAGE_SWITCHIN = "switchin";

    /**
     * Values for the isShow argument of showInterstitial(String, int); the one-argument overload
     * passes SHOW_NONE.
     */
    public static final int SHOW_NONE = 0;
    public static final int SHOW_BEFORE = 1;
    public static final int SHOW_AFTER = 2;

    /**
     * Task type filters for showOffer and hasOffer; the no-argument overloads use TASK_ALL.
     */
    public static final int TASK_ALL = 0;
    public static final int TASK_INSTALL = 1;
    public static final int TASK_FOLLOW = 2;

    /**
     * Set by setInitCallback and read by onCreate(Activity) and onCreate(Activity, int);
     * onCreate(Activity, InitCallback) uses its own parameter instead of this field.
     */
    static InitCallback initCallback;
    /**
     * Becomes true only inside an UpdateCallback, after onEnd has been given its chance to run.
     * Until then, every onCreate call fires onStart again, so two onCreate calls before the first
     * update mean two onStart calls but only one onEnd.
     */
    static boolean initialized;
    /**
     * Set only by onCreate(activity, 2) and never cleared; the callback registered by the other
     * branch of that overload checks it to decide whether to load module and ad data.
     */
    static boolean modulePlusRequested;

    /**
     * Lifecycle entry for the main activity: reports start, registers for CoreAgent updates, then
     * initialises analytics and both ad agents in that order.
     */
    public static void onCreate(final Activity activity) {
        DLog.logMethod("onCreate");

        // onStart runs before CoreAgent.onCreate, so the callback always sees start before any
        // update can end it.
        if (!initialized && initCallback != null) {
            initCallback.onStart();
        }

        // Each time CoreAgent invokes this callback, SelfAgent data is reloaded through
        // initModulePlus; onEnd is reported only while initialized is still false.
        CoreAgent.onCreate(activity, new UpdateCallback() {
            @Override
            public void onCall() {
                if (DLog.isDebug())
                    DLog.log("call update data");

                initModulePlus();

                if (!initialized) {
                    if (initCallback != null) {
                        initCallback.onEnd();
                    }
                }
                // Set after the onEnd check, so onEnd fires at most once. It is set even when no
                // callback is registered.
                initialized = true;

            }
        });

        // Falls back to AppStart.context when activity is null, so analytics can still be
        // initialised without an activity.
        AnalyticsAgent.init(activity != null ? activity.getApplication() : AppStart.context);
        // View ads are prepared before NGAdsAgent.onCreate. In this overload NGAdsAgent starts
        // before SelfAgent; the overload below reverses those two.
        NGAdsAgent.onCreateViewAd(activity);

        NGAdsAgent.onCreate(activity);
        SelfAgent.onCreate(activity);
        AnalyticsAgent.onCreate(activity);
    }

    /**
     * Same flow as onCreate(Activity), but start and end are reported to the passed callback. That
     * callback is never stored in the static field, so later onCreate calls will not report to it.
     */
    public static void onCreate(final Activity activity, final InitCallback initCallback) {
        if (!initialized && initCallback != null)
            initCallback.onStart();

        DLog.logMethod("onCreate");
        CoreAgent.onCreate(activity, new UpdateCallback() {
            @Override
            public void onCall() {
                if (DLog.isDebug())
                    DLog.log("call update data");

                initModulePlus();
                if (!initialized) {
                    if (initCallback != null) {
                        initCallback.onEnd();
                    }
                }
                initialized = true;

            }
        });
        AnalyticsAgent.init(activity != null ? activity.getApplication() : AppStart.context);
        NGAdsAgent.onCreateViewAd(activity);

        SelfAgent.onCreate(activity);
        NGAdsAgent.onCreate(activity);
        AnalyticsAgent.onCreate(activity);
    }

    /**
     * Mode switch on i. The value 2 only requests module and ad data loading; any other value runs
     * the full startup and registers the update callback.
     */
    public static void onCreate(final Activity activity, int i) {
        if (i == 2) {
            // The flag is set before the initialized check. If an earlier non-2 call is still
            // waiting for its first update, that pending callback will see the request and do the
            // loading itself.
            modulePlusRequested = true;

            // Already initialized means the update has passed, so loading runs at once. Trace:
            // onCreate(a, 1), then onCreate(a, 2) before any update. The flag becomes true,
            // nothing runs yet, and when the update arrives the callback runs initModulePlus and
            // NGAdsAgent.initData. Calling only onCreate(a, 2) registers no CoreAgent callback at
            // all.
            if (initialized) {
                initModulePlus();
 
                NGAdsAgent.initData(AppStart.context);
            }
        } else {
            if (!initialized && initCallback != null) {
                initCallback.onStart();
            }

            DLog.logMethod("onCreate");

            CoreAgent.onCreate(activity, new UpdateCallback() {
                @Override
                public void onCall() {
                    if (DLog.isDebug())
                        DLog.log("call update data");

                    // In this branch onEnd is reported before module loading, whereas the other
                    // overloads load SelfAgent data first.
                    if (!initialized) {
                        if (initCallback != null) {
                            initCallback.onEnd();
                        }
                    }

                    // Module and ad data load only after onCreate(activity, 2) has asked for them,
                    // and they load again on each later update.
                    if (modulePlusRequested) {
                        initModulePlus();
                        NGAdsAgent.initData(AppStart.context);
                    }
                    initialized = true;
                }
            });

            AnalyticsAgent.init(activity != null ? activity.getApplication() : AppStart.context);
            NGAdsAgent.onCreateViewAd(activity);
            SelfAgent.onCreate(activity);
            NGAdsAgent.onCreate(activity);
            AnalyticsAgent.onCreate(activity);
        }
    }

    /**
     * Reports only whether a CoreAgent update callback has fired; it says nothing about whether ad
     * data finished loading.
     */
    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitCallback(InitCallback initCallback) {
        SDKAgent.initCallback = initCallback;
    }

    /**
     * Loads SelfAgent data with the process-wide AppStart.context rather than an activity. It is
     * called from every update callback and from mode 2 of onCreate.
     */
    public static void initModulePlus() {
        SelfAgent.initData(AppStart.context);
    }

    /**
     * Forwards resume to the core agent first, then the self-promotion, ads and analytics agents.
     */
    public static void onResume(Activity activity) {
        DLog.logMethod("onResume");

        CoreAgent.onResume(activity);
        SelfAgent.onResume(activity);
        NGAdsAgent.onResume(activity);
        AnalyticsAgent.onResume(activity);

    }

    /**
     * Pause reaches the core, ads and analytics agents.
     */
    public static void onPause(Activity activity) {
        CoreAgent.onPause(activity);
        NGAdsAgent.onPause(activity);
        AnalyticsAgent.onPause(activity);

    }

    /**
     * Destroy reaches the core, self-promotion and ads agents.
     */
    public static void onDestroy(Activity activity) {
        CoreAgent.onDestroy(activity);
        SelfAgent.onDestroy(activity);
        NGAdsAgent.onDestroy(activity);
    }

    /**
     * The answer comes entirely from NGAdsAgent, which decides whether a back press may proceed.
     */
    public static boolean canBackPressed() {
        return NGAdsAgent.canBackPressed();
    }

    /**
     * Only the exact string "1" triggers a reload. Null returns at once and any other value only
     * logs in debug mode.
     */
    public static void reFacebookBanner(String isReload) {
        if (isReload == null)
            return;
        if ("1".equals(isReload)) {
            // The reload is posted to CoreAgent.handler, so it runs on that handler's thread and
            // not on the caller's.
            CoreAgent.handler
                    .post(new Runnable() {
                        public void run() {
                            NGAdsAgent
                                    .reFacebookBanner();
                        }
                    });
        } else {
            if (DLog.isDebug())
                DLog.log("FacebookBanner reload is closed");
        }
    }

    /**
     * Delegates to the two-argument overload with SHOW_NONE. Log strings are built only inside the
     * debug check, so release calls skip the concatenation.
     */
    public static void showInterstitial(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("showInterstitial");
            DLog.log("showInterstitial page=" + page);
        }
        showInterstitial(page, SHOW_NONE);
    }

    public static void showInterstitial(String page, int isShow) {
        if (DLog.isDebug()) {
            DLog.logMethod("showInterstitial");
            DLog.log("showInterstitial page==>" + page + ",type==>" + isShow);
        }
        // NGAdsAgent receives just the page name.
        NGAdsAgent.showInterstitial(page);
    }

    public static boolean hasInterstitial(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasInterstitial");
            DLog.log("hasInterstitial page=" + page);
            DLog.log("page=" + page);
        }

        return NGAdsAgent.hasInterstitial(page);
    }

    /**
     * Video ads are shown and checked through NGAdsAgent, keyed by page name.
     */
    public static void showVideo(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("showVideo");
            DLog.log("showVideo page=" + page);
        }

        NGAdsAgent.showVideo(page);
    }

    public static boolean hasVideo(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasVideo");
            DLog.log("hasVideo page=" + page);
        }

        return NGAdsAgent.hasVideo(page);
    }

    /**
     * Places a native ad at an explicit position and size on the given activity; all values are
     * passed to NGAdsAgent unchanged.
     */
    public static void showNative(Activity activity, int width, int height, int x, int y, String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("showNative");
            DLog.log("width=" + width);
            DLog.log("height=" + height);
            DLog.log("x=" + x);
            DLog.log("y=" + y);
            DLog.log("showNative page=" + page);
        }
        NGAdsAgent.showNative(activity, width, height, x, y, page);
    }

    /**
     * Variant that renders the native ad into a caller-supplied container, chosen by type and
     * page.
     */
    public static void showNative(ViewGroup container, int type, String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("showNative");
            DLog.log("showNative type=" + type + "; page=" + page);
        }
        NGAdsAgent.showNative(container, type, page);
    }

    public static void hideNative(Activity activity) {
        DLog.logMethod("hideNative");
        {
            NGAdsAgent.hideNative();
        }
    }

    public static void hideInterstitial(Activity activity) {
        DLog.logMethod("hideInterstitial");
        {
            NGAdsAgent.hideInterstitial();
        }
    }

    /**
     * Two hasNative overloads: one filters by type and page, the other by page alone. Both return
     * NGAdsAgent's answer directly.
     */
    public static boolean hasNative(int type, String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasNative");
            DLog.log("type=" + type);
            DLog.log("hasNative page=" + page);
        }
        return NGAdsAgent.hasNative(type, page);
    }

    public static boolean hasNative(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasNative");
            DLog.log("hasNative page=" + page);
        }
        return NGAdsAgent.hasNative(page);
    }

    /**
     * Banner overloads: gravity alone, gravity plus a float position, or the agent's default
     * placement.
     */
    public static void showBanner(Activity activity, int gravity) {
        if (DLog.isDebug()) {
            DLog.logMethod("showBanner");
            DLog.log("showBanner gravity==>" + gravity);
        }
        NGAdsAgent.showBanner(activity, gravity);
    }

    public static void showBanner(Activity activity, int gravity, float pos) {
        if (DLog.isDebug()) {
            DLog.logMethod("showBanner");
            DLog.log("showBanner gravity==>" + gravity);
        }
        NGAdsAgent.showBanner(activity, gravity, pos);
    }

    public static void showBanner(Activity activity) {
        DLog.logMethod("showBanner");
        NGAdsAgent.showBanner(activity);
    }

    public static boolean hasBanner(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasBanner");
            DLog.log("hasBanner page=" + page);
        }
        return NGAdsAgent.hasBanner(page);
    }

    /**
     * Hides the banner through NGAdsAgent without logging.
     */
    public static void hideBanner(Activity activity) {

        NGAdsAgent.hideBanner(activity);
    }

    /**
     * The exit dialog is run by SelfAgent, which reports the user's choice through the given
     * listener.
     */
    public static void showExit(Activity activity, ExitListener listener) {
        DLog.logMethod("showExit");
        SelfAgent.showExit(activity, listener);
    }

    public static void hideIcon(Activity activity) {
        DLog.logMethod("hideIcon");
        SelfAgent.hideIcon(activity);
    }

    /**
     * Width, height, gravity, type and listener are passed to SelfAgent in the same order they are
     * received.
     */
    public static void showIcon(Activity activity, int width, int height, int gravity, int type,
                                IconClickListener listener) {
        if (DLog.isDebug()) {
            DLog.logMethod("showIcon");
            DLog.log("showIcon width=" + width + ",height=" + height + ",x=" + gravity + ",y=" + type);
        }
        SelfAgent.showIcon(activity, width, height, gravity, type, listener);
    }

    public static boolean hasIcon() {
        DLog.logMethod("hasIcon");
        return SelfAgent.hasIcon();
    }

    public static void iconClick() {
        DLog.logMethod("iconClick");
        SelfAgent.iconClick();
    }

    /**
     * No-argument offer calls default to TASK_ALL, so every task type is considered.
     */
    public static void showOffer() {
        showOffer(TASK_ALL);
    }

    /**
     * Shows offers through SelfAgent without logging.
     */
    public static void showOffer(int tasktype) {

        SelfAgent.showOffer(tasktype);
    }

    public static boolean hasOffer() {
        DLog.logMethod("hasOffer");
        return hasOffer(TASK_ALL);
    }

    public static boolean hasOffer(int tasktype) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasOffer");
            DLog.log("hasOffer tasktype==>" + tasktype);
        }
        return SelfAgent.hasOffer(tasktype);
    }

    /**
     * The more-games and push calls go straight to SelfAgent.
     */
    public static void showMore() {
        DLog.logMethod("showMore");
        SelfAgent.showMore();
    }

    public static boolean hasMore() {
        DLog.logMethod("hasMore");
        return SelfAgent.hasMore();
    }

    public static void showPush(Context context) {
        DLog.logMethod("showPush");
        SelfAgent.showPush(context);
    }

    public static boolean hasFollowTask() {
        DLog.logMethod("hasFollowTask");
        return SelfAgent.hasFollowTask();
    }

    /**
     * Task queries and clicks are keyed by a feature string and handled entirely in SelfAgent.
     */
    public static boolean hasTask(String feature) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasTask");
            DLog.log("hasTask feature==>" + feature);
        }
        return SelfAgent.hasTask(feature);
    }

    public static void clickTask(String feature, int id) {
        if (DLog.isDebug()) {
            DLog.logMethod("clickTask");
            DLog.log("clickTask feature==>" + feature + ",coins==>" + id);
        }
        SelfAgent.clickTask(feature, id);
    }

    /**
     * Returns a single native ad model from SelfAgent, either for a given type string or a default
     * one.
     */
    public static NativeAdData getNativeAdData(String type) {
        if (DLog.isDebug()) {
            DLog.logMethod("getNativeAdData");
            DLog.log("getNativeAdData page==>" + type);
        }
        return SelfAgent.getNativeAdData(type);
    }

    public static NativeAdData getNativeAdData() {
        DLog.logMethod("getNativeAdData");
        return SelfAgent.getNativeAdData();
    }

    /**
     * Asks SelfAgent for a list of self-promotion native ads; render and nums are passed through
     * unchanged.
     */
    public static List<NativeAdData> getSelfNativeAdData(String render, int nums) {
        if (DLog.isDebug()) {
            DLog.logMethod("getSelfNativeAdData");
            DLog.log("getSelfNativeAdData entry==>" + render + ",size==>" + nums);
        }
        return SelfAgent.getSelfNativeAdData(render, nums);
    }

    public static void setOfferNotShowCoins() {
        DLog.logMethod("setOfferNotShowCoins");
        SelfAgent.setOfferNotShowCoins();
    }

    /**
     * The coin-to-currency rate is kept in SelfAgent; this getter and the setter below read and
     * write it.
     */
    public static float getCoinCurrency() {
        DLog.logMethod("getCoinCurrency");
        return SelfAgent.getCoinCurrency();
    }

    public static void setCoinCurrency(float exchange) {
        if (DLog.isDebug()) {
            DLog.logMethod("setCoinCurrency");
            DLog.log("setCoinCurrency exchange==>" + exchange);
        }
        SelfAgent.setCoinCurrency(exchange);
    }

    public static void setPushEnable(boolean enable) {
        if (DLog.isDebug()) {
            DLog.logMethod("setPushEnable");
            DLog.log("setPushEnable enable==>" + enable);
        }
        SelfAgent.setPushEnable(enable);
    }

    public static void setCoinUnit(String currencyUnit) {
        if (DLog.isDebug()) {
            DLog.logMethod("setCoinUnit");
            DLog.log("setCoinUnit currencyUnit==>" + currencyUnit);
        }
        SelfAgent.setCoinUnit(currencyUnit);
    }

    /**
     * AnalyticsAgent.exit runs before BaseApplication.exitApp, giving analytics its exit call
     * before the app shuts down.
     */
    public static void exit(Context va) {

        DLog.logMethod("exit");

        AnalyticsAgent.exit(va);

        BaseApplication.exitApp();
    }

    /**
     * Returns an int computed by NGAdsAgent for the page.
     */
    public static int hasVideoOrTask(String page) {
        if (DLog.isDebug()) {
            DLog.logMethod("hasVideoOrTask");
            DLog.log("hasVideoOrTask page==>" + page);

        }
        return NGAdsAgent.hasVideoOrTask(page);
    }

    public static void setNativeBackgroundColor(int nativeBackgroundColor) {
        if (DLog.isDebug()) {
            DLog.logMethod("setNativeBackgroundColor");
            DLog.log("setNativeBackgroundColor nativeBackgroundColor==>" + nativeBackgroundColor);

        }
        NGAdsAgent.setNativeBackgroundColor(nativeBackgroundColor);
    }

    public static void setFacebookTestId(String fbTestId) {
        if (DLog.isDebug()) {
            DLog.logMethod("setFacebookTestId");
            DLog.log("setFacebookTestId fbTestId==>" + fbTestId);
        }
        NGAdsAgent.setFacebookTestId(fbTestId);
    }

    public static void setAdmobTestId(String admobTestId) {
        if (DLog.isDebug()) {
            DLog.logMethod("setAdmobTestId");
            DLog.log("setAdmobTestId admobTestId==>" + admobTestId);
        }
        NGAdsAgent.setAdmobTestId(admobTestId);

    }

    /**
     * The single zone id given here is stored by NGAdsAgent as the Unity rewarded zone.
     */
    public static void setUnityZoneId(String untiyZoneID) {
        if (DLog.isDebug()) {
            DLog.logMethod("setUntiyZoneId");
            DLog.log("setUntiyZoneId untiyZoneID==>" + untiyZoneID);
        }
        NGAdsAgent.setUnityRewardedZoneId(untiyZoneID);
    }

    /**
     * Stores the Unity interstitial zone id separately from the rewarded zone set above.
     */
    public static void setUntiyInterstitialZoneId(String unityInterstitialZoneId) {
        if (DLog.isDebug()) {
            DLog.logMethod("setUntiyInterstitialZoneId");
            DLog.log("setUntiyInterstitialZoneId unityInterstitialZoneId==>" + unityInterstitialZoneId);
        }
        NGAdsAgent.setUnityIntersZoneID(unityInterstitialZoneId);
    }

    /**
     * Forwards the player level to NGAdsAgent.
     */
    public static void setLevel(int level) {
        if (DLog.isDebug()) {
            DLog.logMethod("setLevel");
            DLog.log("setLevel level==>" + level);
        }
        NGAdsAgent.setLevel(level);
    }

    public static void setHomeShowInterstitial(boolean homeShowInterstitial) {
        if (DLog.isDebug()) {
            DLog.logMethod("setHomeShowInterstitial");
            DLog.log("setHomeShowInterstitial homeShowInterstitial==>" + homeShowInterstitial);
        }
        NGAdsAgent.setHomeShowInterstitial(homeShowInterstitial);
    }

    /**
     * Does nothing when AppStart.context is null. Otherwise it passes the application context, not
     * the activity context held in AppStart.
     */
    public static void setGameAnalytics(boolean analytics) {
        if (DLog.isDebug()) {
            DLog.logMethod("setGameAnalytics");
            DLog.log("setGameAnalytics analytics==>" + analytics);
        }

        if (AppStart.context != null) {
            AnalyticsAgent.setGameAnalytics(AppStart.context.getApplicationContext(), analytics);
        }
    }

    public static void setMobvistaRewardId(String mobvistaRewardID) {

        if (DLog.isDebug()) {
            DLog.logMethod("setMobvistaRewardId");
            DLog.log("setMobvistaRewardId mobvistaRewardID==>" + mobvistaRewardID);
        }
        NGAdsAgent.setMobvistaRewardId(mobvistaRewardID);
    }

    public static void setScreenDirection(int gravity) {

        if (DLog.isDebug()) {
            DLog.logMethod("setScreenDirection");
            DLog.log("setScreenDirection gravity==>" + gravity);
        }
        NGAdsAgent.setScreenDirection(gravity);
    }

    public static void setNoActivity(boolean noActivity) {

        if (DLog.isDebug()) {
            DLog.logMethod("setNoActivity");
            DLog.log("setNoActivity " + "noActivity==>" + noActivity);
        }
        NGAdsAgent.setNoActivity(noActivity);
    }

    /**
     * Installs the ad event listener on NGAdsAgent.
     */
    public static void setAdListener(AdListener adListener) {
        if (DLog.isDebug()) {
            DLog.logMethod("setAdListener");
        }
        NGAdsAgent.setAdListener(adListener);
    }

    /**
     * Check-control flags come from SelfAgent, either as a global value or looked up by key.
     */
    public static boolean getCheckCtrl() {
        if (DLog.isDebug()) {
            DLog.logMethod("getCheckCtrl");
        }
        return SelfAgent.getCheckCtrl();
    }

    public static boolean getCheckCtrl(String key) {
        if (DLog.isDebug()) {
            DLog.logMethod("getCheckCtrl");
            DLog.log("getCheckCtrl key==>" + key);
        }
        return SelfAgent.getCheckCtrl(key);
    }

    public static boolean getCheckResult() {
        if (DLog.isDebug()) {
            DLog.logMethod("getCheckResult");
        }
        return SelfAgent.getCheckResult();
    }

    /**
     * Geo data is owned by CoreAgent; updateGeo refreshes it, and getGeo and getAreaCode read it.
     */
    public static void updateGeo() {
        if (DLog.isDebug()) {
            DLog.logMethod("updateGeo");
        }
        CoreAgent.updateGeo();
    }

    /**
     * Online parameters are looked up by key in SelfAgent.
     */
    public static String getOnlineParam(String key) {
        if (DLog.isDebug()) {
            DLog.logMethod("getOnlineParam");
            DLog.log("getOnlineParam key==>" + key);
        }
        return SelfAgent.getOnlineParam(key);
    }

    public static String getGeo() {
        if (DLog.isDebug()) {
            DLog.logMethod("getGeo");
        }
        return CoreAgent.getGeo();
    }

    public static String getAreaCode() {
        if (DLog.isDebug()) {
            DLog.logMethod("getAreaCode");
        }
        return CoreAgent.getAreaCode();
    }

    /**
     * The debug check runs before CoreAgent.setDebug, so whether this call is logged depends on
     * the debug state in effect before the change.
     */
    public static void setDebug(boolean isDebug) {
        if (DLog.isDebug()) {
            DLog.logMethod("setDebug");
            DLog.log("setDebug isDebug==>" + isDebug);
        }
        CoreAgent.setDebug(isDebug);
    }

    public static void exeActiveTaskReward() {
        if (DLog.isDebug()) {
            DLog.logMethod("exeActiveTaskReward");
        }
        SelfAgent.exeActiveTaskReward();
    }

    /**
     * Assigns the listener straight into SelfAgent's static field rather than through a setter.
     */
    public static void setTaskActivedListener(TaskActiveListener activeListener) {
        if (DLog.isDebug()) {
            DLog.logMethod("setTaskActivedListener");
        }
        SelfAgent.activeListener = activeListener;
    }

    /**
     * Forwards the navigation bar transparency flag to NGAdsAgent.
     */
    public static void setTransparentNavBar(boolean transparentNavBar) {
        if (DLog.isDebug()) {
            DLog.logMethod("setTransparentNavBar");
            DLog.log("setTransparentNavBar transparentNavBar==>" + transparentNavBar);
        }
        NGAdsAgent.setTransparentNavBar(transparentNavBar);
    }
	
    public static void statisticalWindowEvent(String page) {
    }

    public static void isOpenTaskRemindDialog(boolean isOpen) {
    }

    public static void setRewards(String type, String numberStr, String unit, int imgResId, float rate) {
    }

    public static void setTaskListHead(String type, String title, String summary) {
    }

    public static void setRewardsCount(int count) {
    }

    public static void setTaskFinished(String taskId, boolean finish) {
    }

    public static void setRewardsIcon(String path) {
    }

    /**
     * Forwards the full-screen flag to NGAdsAgent.
     */
    public static void setFullScreenCtrl(boolean isFullScreen) {
        NGAdsAgent.setFullScreenCtrl(isFullScreen);
    }


    /**
     * Forwards to NGAdsAgent.setIsChildDirected.
     */
    @Deprecated
    public static void isChildFacebook(boolean childFacebook) {
        NGAdsAgent.setIsChildDirected(childFacebook);
    }
    
    /**
     * Sets the flag in two places.
     */
    public static void isChildDirected(boolean isChildDirected) {
        if (DLog.isDebug())
            DLog.log("[isChildDirected] "+isChildDirected);
    	// The in-memory flag in Constant is what ad code reads during this run.
    	com.ew.sdk.ads.common.Constant.childDirected = isChildDirected;
        // Persisting under the "isChildDirected" key in AppStart.cache lets the value survive a
        // restart.
        AppStart.cache.putBoolean("isChildDirected", isChildDirected);
    }
    
    /**
     * Resets ad state through NGAdsAgent.
     */
    public static void resetAd() {
        if (DLog.isDebug())
            DLog.logMethod("resetAd");
        NGAdsAgent.resetAd();
    }

    /**
     * Enables or disables the version check through NGAdsAgent.
     */
    public static void setVersionCheckEnable(boolean versionEnable) {
        if (DLog.isDebug()) {
            DLog.logMethod("setVersionCheckEnable");
            DLog.log("setVersionCheckEnable versionEnable==>" + versionEnable);
        }
        NGAdsAgent.setVersionEnable(versionEnable);

    }

    /**
     * YiException from AnalyticsAgent is not caught here; it propagates to the caller.
     */
    public static void trackEvent(String eventName,
                                  ConcurrentHashMap<String, String> map) throws YiException {
        AnalyticsAgent.trackEvent(eventName, map);
    }

    /**
     * Passes the active-time saving switch to AnalyticsAgent.
     */
    public static void open2SaveActiveTime(boolean saveTime) {
        AnalyticsAgent.open2SaveActiveTime(saveTime);
    }

    /**
     * The consent and policy calls from here down to setAge forward to CoreAgent; isEu returns
     * CoreAgent's int unchanged.
     */
    public static void showPolicy() {
        CoreAgent.showPolicy();
    }

    public static void setGDPRListener(GDPRListener listener) {
        CoreAgent.setGDPRListener(listener);
    }

    public static int isEu() {
        return CoreAgent.isEu();
    }

    public static void autoShowPolicy(boolean isAuto) {
        CoreAgent.autoShowPolicy(isAuto);

    }

    public static void setPolicyResult(boolean result) {
        CoreAgent.setPolicyResult(result);

    }

    public static void setAge(int age) {
        CoreAgent.setAge(age);
    }

    /**
     * 启动接口，根据 Coppa Ctrl 显示年龄政策或初始化广告
     * 
     * @param act
     */
	public static void onLoadAds(Activity act){
		// A null meta-data value for SHOW_AGE_POLICY sends the call down the consent path below.
		// Any non-null value skips it and starts ad data loading directly.
		if(NGAdsAgent.getAppMetaData(act, "SHOW_AGE_POLICY") == null){
			// With no cache, nothing happens: neither the policy dialog nor ad loading.
			if(AppStart.cache != null){
				String data = AppStart.cache.getString("LAST_AD_CONFIG_DATA");
				// Null or empty cached ad config means the remote config has never been saved, so
				// the age policy is shown.
				if(data != null && !data.equals("")){
					String coppaCtrl = AppStart.cache.getString("coppa_ctrl");
					if(coppaCtrl != null && !coppaCtrl.equals("")){
						// A non-numeric coppa_ctrl makes Integer.parseInt throw
						// NumberFormatException out of this method.
						int coppa = Integer.parseInt(coppaCtrl);
						if(DLog.isDebug()){
							DLog.log("coppaCtrl value=="+coppa);
						}
						// Worked cases: "1" shows the age policy, while "0" or "2" fall to the
						// else branch and load ad data.
						if(coppa == 1){
							NGAdsAgent.showAgePolicy(act);
							if(DLog.isDebug()){
								DLog.log("sdk coppa_ctrl is show coppa..");
							}
						}else{
							if(DLog.isDebug()){
								DLog.log("coppa_ctrl is other..");
							}
							NGAdsAgent.initData(AppStart.context);
						}
					}else{
						if(DLog.isDebug()){
							DLog.log("coppa_ctrl is null..");
						}
						// Config is cached but coppa_ctrl is missing or empty, so ads load without
						// showing the policy.
						NGAdsAgent.initData(AppStart.context);
					}
					
				}else{
					NGAdsAgent.showAgePolicy(act);
				}
			}else{
				if(DLog.isDebug()){
					DLog.log("sdk onLoadAds AppStart.cache is null..");
				}
			}
		}else{
			if(DLog.isDebug()){
				DLog.log("Android<amofest.xml SHOW_AGE_POLICY is not! showCoppa is false..");
			}
			NGAdsAgent.initData(AppStart.context);
		}
	}

    /**
     * Install time and use time come straight from AnalyticsAgent as longs.
     */
    public static long getAppInstallTime() {
        return AnalyticsAgent.getAppInstallTime();
    }

    public static long getAppUseTime() {
        return AnalyticsAgent.getAppUseTime();
    }

    /**
     * Forwards the AdMob max rating string to NGAdsAgent.
     */
    public static void setAdmobMaxRating(String rate) {
        NGAdsAgent.setAdmobMaxRating(rate);
    }

    /**
     * The time is delivered through timeCallBack, as decided by NGAdsAgent.
     */
    public static void getTime(YFTimeCallBack timeCallBack) {
        NGAdsAgent.getTime(timeCallBack);
    }

    /**
     * Forwards the video load delay to NGAdsAgent.
     */
    public static void setDelayLoadVideoTime(int t) {
        NGAdsAgent.setDelayLoadVideoTime(t);
    }

    /**
     * The version string comes from NGAdsAgent.
     */
    public static String getSDKVersion() {
        return NGAdsAgent.getSDKVersion();
    }

}
