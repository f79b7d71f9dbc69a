/*
 * Static facade over the ad SDK that forwards app lifecycle events and ad requests to the
 * AdManager and BannerManager singletons. It also offers setters that write shared static
 * configuration in Constant, SdkConfig and UnityAdSdk, which other code reads later. initData
 * starts ad loading and then runs a one-time check of each bundled platform SDK's version, so
 * setVersionEnable must be called before it to have any effect. onCreate, onResume and onPause
 * share the interstitialPending flag and a HomeWatcher: a home press sets the flag, and the next
 * onResume consumes it to show a "switchin" interstitial if configuration and any interceptor
 * allow it.
 */
package com.ew.sdk.nads;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.applovin.sdk.AppLovinSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.chartboost.sdk.Chartboost;
import com.ew.sdk.ads.AdListener;
import com.ew.sdk.ads.common.AdType;
import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.facebook.FacebookBanner;
import com.ew.sdk.nads.listener.TimeCallBack;
import com.ew.sdk.nads.manager.BannerManager;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.ew.sdk.nads.view.HomeWatcher;
import com.fineboost.core.ads.AdInterceptor;
import com.fineboost.core.plugin.AppContext;
import com.fineboost.core.plugin.MainThread;
import com.fineboost.core.plugin.SdkConfig;
import com.fineboost.utils.AppUtils;
import com.fineboost.utils.LogUtils;
import com.inmobi.sdk.InMobiSdk;
import com.ironsource.mediationsdk.utils.IronSourceUtils;
import com.smaato.sdk.core.SmaatoSdk;

import java.util.ArrayList;

public class NGAdsAgent {
    /**
     * Set to true by the home-press listener and cleared by onCreate and by onResume. It holds at
     * most one pending show, so two home presses before a resume still produce a single
     * interstitial.
     */
    static boolean interstitialPending = false;
    /**
     * Replaced with a new watcher on every onResume; onPause detaches and stops whichever one is
     * current.
     */
    private static HomeWatcher homeWatcher = null;

    public static void initData(Context context) {
        try {
            // Any exception from AdManager initialisation or the version checks is logged here and
            // swallowed, so callers never see a failure.
            AdManager.getInstance().initData();

            // Runs after AdManager.initData. Its own versionChecked latch means repeated initData
            // calls check versions only once.
            checkSdkVersions();
        } catch (Exception e) {
            LogUtils.printException(e);
        }
    }

    public static void onCreate(Activity activity) {
        AdManager.getInstance().onCreate(activity);
        // Clears any flag left by an earlier activity, so a newly created activity does not show
        // an interstitial on its first resume.
        interstitialPending = false;
    }

    public static void onResume(Activity activity) {
        try {
            AdManager.getInstance().onResume(activity);
            // A fresh watcher is created on each resume because onPause stops the previous one and
            // clears its listener.
            homeWatcher = new HomeWatcher(activity);
            homeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
                @Override
                public void onHome() {
                    interstitialPending = true;
                }
            });
            homeWatcher.startWatch();
            // When sAdBoostModule is null the check passes. Otherwise the interstitial path runs
            // only while hasShowExit() is false.
            if (AdManager.getInstance().sAdBoostModule != null ? !AdManager.getInstance().sAdBoostModule.hasShowExit() : true) {
                if (Constant.homeShowInterstitial) {
                    if (interstitialPending) {
                        // The flag is cleared before the interceptor is asked, so a vetoed show is
                        // dropped and is not retried on the next resume.
                        interstitialPending = false;
                        // The interceptor returns true to block the show, using the same
                        // "switchin" placement name that is passed to showInterstitial below.
                        if (!AdInterceptor.intercept("interstitial", "switchin", null)) {
                            if (LogUtils.isDebug())
                                LogUtils.logAdEvent("NGAdsAdsAgent", "onResume", null, "interstitial", "switchin", "interstitial page==>switch action==>show");
                            showInterstitial("switchin");
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.error("AdsAgent onResume error==>", e);
        }
    }

    public static void onPause(Activity activity) {
        AdManager.getInstance().onPause(activity);
        if (homeWatcher != null) {
            // The listener is cleared before stopping, so a late home event cannot set
            // interstitialPending while the activity is paused.
            homeWatcher.setOnHomePressedListener(null);
            homeWatcher.stopWatch();
        }
    }

    public static void onDestroy(Activity activity) {
        AdManager.getInstance().onDestroy(activity);
    }

    public static boolean canBackPressed() {
        return AdManager.getInstance().canBackPressed();
    }

    /**
     * 检测banner广告是否加载完成
     */
    public static boolean hasBanner(String placement) {
        // The placement argument is not used; the result only says whether BannerManager has any
        // banner.
        return BannerManager.getInstance().hasBanner();
    }

    /**
     * show a banner
     */
    public static void showBanner(Activity activity) {
        AdManager.getInstance().showBanner(activity);
    }

    /**
     * show a banner by specified location.
     */
    public static void showBanner(Activity activity, int gravity) {
        AdManager.getInstance().showBanner(activity, gravity);
    }

    /**
     * show a banner by specified location and offset.
     */
    public static void showBanner(Activity activity, int gravity, float offsetYPx) {
        AdManager.getInstance().showBanner(activity, gravity, offsetYPx);
    }

    public static void hideBanner(Activity activity) {
        AdManager.getInstance().hideBanner();
    }

    /**
     * 检测插屏广告是否加载完成
     */
    public static boolean hasInterstitial(String type) {
        return AdManager.getInstance().hasInterstitial(type);
    }

    /**
     * 在指定切入点显示一个插屏。
     */
    public static void showInterstitial(String type) {
        AdManager.getInstance().showInterstitial(type);
    }

    public static void hideInterstitial() {
        AdManager.getInstance().hideInterstitial();
    }

    /**
     * 激励视频加载完成
     */
    public static boolean hasVideo(String placement) {
        return AdManager.getInstance().hasVideo(placement);
    }

    /**
     * 显示激励视频
     */
    public static void showVideo(String placement) {
        AdManager.getInstance().showVideo(placement, true);
    }

    /**
     * 判断原生广告是否加载完成
     *
     * @param placement 广告位key
     */
    public static boolean hasNative(String placement) {
        return AdManager.getInstance().hasNative(placement);
    }

    // 1: native, 2: banner
    public static boolean hasNative(int forNative_banner, String placement) {
        // Dispatches on a mode code. For example, (1, "p") checks a native ad for "p", (2, "p")
        // checks for any banner, and values such as 0 or 3 return false.
        if (forNative_banner == 1) {
            return hasNative(placement);
        } else if (forNative_banner == 2) {
            return hasBanner(placement);
        } else {
            return false;
        }
    }

    /**
     * 显示原生广告
     *
     * @param tagId   广告位key
     * @param gravity 广告显示的对齐位置
     */
    public static void showNative(Activity activity, int gravity, int posX, int posY, int recycle_count, String tagId) {
        AdManager.getInstance().showNative(activity, gravity, posX, posY, recycle_count, tagId);
    }

    public static void showNative(ViewGroup parentView, int gravity, String tagId) {
        AdManager.getInstance().showNative(parentView, gravity, tagId);
    }

    public static void hideNative() {
        AdManager.getInstance().hideNative();
    }

    public static void setAdListener(AdListener adListener) {
        AdManager.getInstance().setDevAdListener(adListener);
    }

    // =============================== ============================== 打包修改 ============================== ==============================

    //    广告本地化,原生广告的背景颜色
    public static void setNativeBackgroundColor(int color) {
        // The setters in this section only write static fields. They take effect wherever and
        // whenever other code next reads those fields.
        Constant.nativeBackgroundColor = color;
    }

    //    广告本地化,FB广告平台的测试id
    public static void setFacebookTestId(String testId) {
        Constant.fbTestId = testId;
    }
    //    广告本地化,ADMOB广告平台的测试id
    public static void setAdmobTestId(String testId) {
        Constant.admobTestId = testId;
    }

    //    广告本地化,纯原生集成广告是否检测版本号
    public static void setVersionEnable(boolean enable) {
        // Read only inside checkSdkVersions. It must be true before initData runs, and it stops
        // mattering once the checks have run.
        Constant.checkVersionEnable = enable;
    }

    //    广告本地化,设置sdk的debug等级SdkConfig.SDK_LEVEL
    public static void setLevel(int level) {
        SdkConfig.SDK_LEVEL = level;
    }

    //    广告本地化,是否需要在回到首页的时候进行插屏的广告展示
    public static void setHomeShowInterstitial(boolean enable) {
        // Read on every onResume, so turning it on or off changes behaviour from the next resume
        // onwards.
        Constant.homeShowInterstitial = enable;
    }

    //    广告本地化,参数配置,MobVista广告平台的激励ID
    public static void setMobvistaRewardId(String rewardId) {
        Constant.mobvistaRewardID = rewardId;
    }

    //    广告本地化,参数配置,广告的屏幕朝向
    public static void setScreenDirection(int screenDirection) {
        Constant.screenDirection = screenDirection;

    }

    //    广告本地化,参数配置,广告是否有无activity
    public static void setNoActivity(boolean noActivity) {
        Constant.noActivity = noActivity;
    }

    //    广告本地化,参数配置,是否透明导航栏
    public static void setTransparentNavBar(boolean enable) {
        Constant.transparentNavBar = enable;
    }

    //    广告本地化,参数配置,全面屏适配参数控制
    public static void setFullScreenCtrl(boolean fullscreenCtrl) {
        Constant.fullscreenCtrl = fullscreenCtrl;
    }

    //    广告本地化,参数配置,COPPA认证
    public static void setIsChildDirected(boolean enabled) {
        Constant.childDirected = enabled;
        // Besides the in-memory flag, the value is persisted under "isChildDirected" so it
        // outlives the process.
        AppContext.store.putBoolean("isChildDirected", enabled);
    }
    public static int hasVideoOrTask(String placement) {
        return AdConfigService.getInstance().hasVideoOrTask(placement);
    }

    public static void resetAd() {
        AdManager.getInstance().resetAd();
    }

    /**
     * Latch for checkSdkVersions. It is set only when checking is enabled, so a later initData can
     * still run the checks if the flag was off earlier.
     */
    private static boolean versionChecked = false;

    private static void checkSdkVersions() {
        if (Constant.checkVersionEnable && !versionChecked) {
            // Set before any check runs, so an exception partway through still prevents the checks
            // from running again.
            versionChecked = true;
            if (AdPlatform.isPlatformSdkIn("fineboost")) {
                // For this platform and the next two, the four-argument overload gets a class name
                // and a field name plus the expected version string, instead of a version value.
                String className = "com.fineboost.ads." + "BuildConfig";
                AdManager.checkVersion(className, "VERSION_NAME", "1.0.8", "fineboost");
            }
            if (AdPlatform.isPlatformSdkIn("facebook")) {
                String className = "com.facebook" + ".ads." + "BuildConfig";
                AdManager.checkVersion(className, "VERSION_NAME", "5.10.1", "facebook");
            }
            if (AdPlatform.isPlatformSdkIn("unityads")) {
                String className = "com.unity3d" + ".ads.BuildConfig";
                AdManager.checkVersion(className, "VERSION_NAME", "3.4.8", "unityads");
            }
            if (AdPlatform.isPlatformSdkIn("vungle")) {
                String vungleOfficialVersion = "6.7.0";
                // The three-argument overload takes the detected version first, then the expected
                // version, then the platform name. Most later blocks fill the first argument by
                // asking the platform SDK directly.
                AdManager.checkVersion("6.7.0", "6.7.0", "vungle");
                LogUtils.info("平台：vungle 版本检测：版本是否一致...Version:" + vungleOfficialVersion + " ---> " + "6.7.0");
            }
            if (AdPlatform.isPlatformSdkIn("admob")) {
                // Admob's version is read as an integer from manifest meta-data and turned into a
                // string before it is compared with an integer-style expected value.
                int admobOfficialVersion = AppUtils.getMetaDataInt(AppContext.context, "com.google.android.gms.version");
                AdManager.checkVersion(String.valueOf(admobOfficialVersion), "12451000", "admob");
                LogUtils.info("平台：admob 版本检测：版本是否一致...Version:" + admobOfficialVersion + " ---> " + "12451000");
            }
            if (AdPlatform.isPlatformSdkIn("inmobi")) {
                String inmobiOfficialVersion = InMobiSdk.getVersion();
                // String.valueOf on a null version returns the text "null" instead of throwing, so
                // a missing version becomes a plain mismatch.
                AdManager.checkVersion(String.valueOf(inmobiOfficialVersion), "9.0.7", "inmobi");
                LogUtils.info("平台：inmobi 版本检测：版本是否一致...Version:" + inmobiOfficialVersion + " ---> " + "9.0.7");
            }
            if (AdPlatform.isPlatformSdkIn("ironsrc")) {
                String ironsrcOfficialVersion = IronSourceUtils.getSDKVersion();
                AdManager.checkVersion(String.valueOf(ironsrcOfficialVersion), "6.17.0", "ironsrc");
                LogUtils.info("平台：ironsrc 版本检测：版本是否一致...Version:" + ironsrcOfficialVersion + " ---> " + "6.17.0");
            }
            if (AdPlatform.isPlatformSdkIn("chartboost")) {
                String chartboostOfficialVersion = Chartboost.getSDKVersion();
                AdManager.checkVersion(String.valueOf(chartboostOfficialVersion), "8.0.2", "chartboost");
                LogUtils.info("平台：chartboost 版本检测：版本是否一致...Version:" + chartboostOfficialVersion + " ---> " + "8.0.2");
            }
            if (AdPlatform.isPlatformSdkIn("smaato")) {
                String smaatoOfficialVersion = SmaatoSdk.getVersion();
                AdManager.checkVersion(String.valueOf(smaatoOfficialVersion), "21.3.6", "smaato");
                LogUtils.info("平台：smaato 版本检测：版本是否一致...Version:" + smaatoOfficialVersion + " ---> " + "21.3.6");
            }
            if (AdPlatform.isPlatformSdkIn("applovin")) {
                String applovinOfficialVersion = AppLovinSdk.VERSION;
                AdManager.checkVersion(String.valueOf(applovinOfficialVersion), "9.12.8", "applovin");
                LogUtils.info("平台：applovin 版本检测：版本是否一致...Version:" + applovinOfficialVersion + " ---> " + "9.12.8");
            }
            if (AdPlatform.isPlatformSdkIn("toutiao")) {
                String toutiaoOfficialVersion = TTAdSdk.getAdManager().getSDKVersion();
                AdManager.checkVersion(String.valueOf(toutiaoOfficialVersion), "3.1.0.1", "toutiao");
                LogUtils.info("平台：toutiao 版本检测：版本是否一致...Version:" + toutiaoOfficialVersion + " ---> " + "3.1.0.1");
            }
        }
    }

    public static void setUnityRewardedZoneId(String rewardedZoneID) {
        // Writes straight into UnityAdSdk's static fields, so it must run before that class reads
        // the zone ids.
        com.ew.sdk.nads.ad.unity.UnityAdSdk.rewardedZoneID = rewardedZoneID;
    }

    public static void setUnityIntersZoneID(String interstitialZoneID) {
        com.ew.sdk.nads.ad.unity.UnityAdSdk.interstitialZoneID = interstitialZoneID;
    }

    public static void loadFbBanner() {
        try {
            if (AdPlatform.isPlatformSdkIn("facebook")) {
                // Banner configurations are grouped under AdType.TYPE_BANNER_HASH. A null list
                // means no banner is configured and nothing is loaded.
                ArrayList<AdsData> adsDatas = AdConfigService.getInstance().allAdDatas.get(AdType.TYPE_BANNER_HASH);
                if (adsDatas != null) {
                    for (AdsData adsData : adsDatas) {
                        if ("facebook".equals(adsData.name)) {
                            // Only adapters that AdManager has already created are used; a null
                            // result means this configuration is skipped.
                            AdAdapter createdAdAdapter = AdManager.getInstance().getCreatedAdAdapter(adsData);
                            if (createdAdAdapter != null) {
                                // The cast relies on every adapter made for a "facebook" banner
                                // configuration being a FacebookBanner. A ClassCastException would
                                // be caught below.
                                FacebookBanner facebookBanner = (FacebookBanner) createdAdAdapter;
                                facebookBanner.loadAdBanner();
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Failures are only printed; the caller gets no signal that the banner load did not
            // start.
            e.printStackTrace();
        }
    }

    public static void setAdmobMaxRating(String maxAdContentRating) {
        Constant.admobMaxRating = maxAdContentRating;
    }


    /**
     * 展示年龄政策；不需要展示时直接调用initData(Context context)
     *
     * @param activity
     */
    public static void showAgePolicy(Activity activity) {
        try {
            // The persisted "age_policy" value defaults to true when it was never stored, and is
            // mirrored into SdkConfig.agePolicyEnabled.
            SdkConfig.agePolicyEnabled = AppContext.store.getBoolean("age_policy", true);
            if (SdkConfig.agePolicyEnabled) {
                // Both branches end in initData. When the policy is enabled, the call is posted to
                // the main thread with the activity as context; otherwise it runs right away on
                // the caller's thread with the application context.
                MainThread.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Because it is posted, initData runs after showAgePolicy has returned.
                        initData(activity);
                    }
                });
            } else {
                NGAdsAgent.initData(AppContext.context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getAppMetaData(Context context, String key) {
        // Looks up the key through AdManager using the given context rather than the stored
        // AppContext.
        return AdManager.getInstance().getAppMetaData(context, key);
    }

    public static boolean isNewUserHowPolicy() {
        return AdManager.getInstance().isNewUserHowPolicy();
    }

    public static void getTime(TimeCallBack timeCallBack) {
        // The result comes back through the callback, not as a return value.
        AdManager.getInstance().getTime(timeCallBack);
    }

    /**
     * 设置激励视频延迟加载时间
     */
    public static void setDelayLoadVideoTime(int delaySecond) {
        // The delay is in seconds and is handed to AdManager as is.
        AdManager.getInstance().setDelayLoadVideoTime(delaySecond);
    }

    /**
     * @param activity activity
     */
    public static void onCreateViewAd(Activity activity) {
        AdManager.getInstance().onCreateViewAd(activity);
    }
    /**
     * 获取sdk的版本号
     */
    public static String getSDKVersion() {
        // Reports AdManager's own SDK version, not the version of any ad platform checked above.
        return AdManager.getInstance().getSDKVersion();
    }
}
