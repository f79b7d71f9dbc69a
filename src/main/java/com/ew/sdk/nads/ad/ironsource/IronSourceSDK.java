/*
 * Connects the IronSource demand-only SDK to the ad manager for both rewarded video and
 * interstitial formats. initAd registers one listener per format and initializes both ad units
 * once; the adapters call it before loading. Each IronSource callback carries only an instance id.
 * getAdData rebuilds a lookup key from "ironsrc", the instance id and the format to find the
 * scheduling-layer ad data, and AdManager returns the adapter created for it. The callback then
 * updates that adapter's loading and ready flags and forwards the event to its adsListener, while
 * the initialized flag also gates the onResume and onPause forwarding.
 */
package com.ew.sdk.nads.ad.ironsource;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.utils.LogUtils;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyInterstitialListener;
import com.ironsource.mediationsdk.sdk.ISDemandOnlyRewardedVideoListener;

/**
 * ironsource
 */
public class IronSourceSDK {
    /**
     * Shared by both adapters and the lifecycle hooks. It is set only after both ad units
     * initialize without throwing and is reset to false when initialization throws, so the next
     * load tries again.
     */
    public static boolean ironSourceInitialized = false;

    public static void initAd() {
        // Returning here keeps repeated loads from registering the listeners again and
        // initializing again.
        if (ironSourceInitialized) return;
        String appKey = AdConfigService.getInstance().ironsourceAppKey;
        // With no app key configured the flag stays false, so every later load calls this method
        // again and returns at this point.
        if (TextUtils.isEmpty(appKey)) return;

        if (LogUtils.isDebug()) {
            LogUtils.debug("NGAds_IronSourceSDK_Start init!");
        }

        try {
            // The listeners are set before the init calls, so they are in place when the first
            // load request runs.
            IronSource.setISDemandOnlyRewardedVideoListener(createRewardedVideoListener());
            IronSource.setISDemandOnlyInterstitialListener(createInterstitialListener());
            // 使用Demand only api初始化adUnits
            IronSource.initISDemandOnly(ActivityHolder.activity, appKey, IronSource.AD_UNIT.REWARDED_VIDEO);
            // Both ad units use the same app key and the activity held by ActivityHolder at the
            // moment of the call.
            IronSource.initISDemandOnly(ActivityHolder.activity, appKey, IronSource.AD_UNIT.INTERSTITIAL);
            ironSourceInitialized = true;
        } catch (Exception e) {
            ironSourceInitialized = false;
            LogUtils.warn("NGAds_IronSourceSDK_init failed!");
        }
    }

    /**
     * IronSource 视频回调
     */
    private static ISDemandOnlyRewardedVideoListener createRewardedVideoListener() {
        // Every callback follows the same pattern: it resolves the ad data from the "video" format
        // and the instance id, fetches the adapter created for it, and does nothing when no
        // adapter is found.
        return new ISDemandOnlyRewardedVideoListener() {

            @Override
            public void onRewardedVideoAdLoadSuccess(String instanceId) {
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = true;
                    // The flags are updated before the listener is told, so isReady already
                    // returns true inside onAdLoadSucceeded.
                    adapter.adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onRewardedVideoAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    if (ironSourceError != null) {
                        // The error text joins code and message with an underscore; for example,
                        // code 1 with message "x" gives "1_x".
                        adapter.adsListener.onAdError(adData,
                                ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "ironSource load error!", null);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdOpened(String instanceId) {
                LogUtils.debug("InronSrc-onRewardedVideoAdOpened");
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // onAdShow is reported first, then ready is cleared, so the same loaded ad is
                    // not reported ready again unless a new load succeeds.
                    adapter.adsListener.onAdShow(adData);
                    adapter.loading = false;
                    adapter.ready = false;
                }
            }

            @Override
            public void onRewardedVideoAdClosed(String instanceId) {
                LogUtils.debug("InronSrc-onRewardedVideoAdClosed");
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // Close only forwards the event, because the flags were already cleared when
                    // the ad opened.
                    adapter.adsListener.onAdClosed(adData);
                }
            }

            @Override
            public void onRewardedVideoAdShowFailed(String instanceId, IronSourceError ironSourceError) {
                LogUtils.debug("InronSrc-onRewardedVideoAdShowFailed");
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // A show failure clears both flags, so a fresh load is needed before this
                    // adapter reports ready again.
                    adapter.loading = false;
                    adapter.ready = false;
                    if (ironSourceError != null) {
                        adapter.adsListener.onAdError(adData, ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "show ad error!", null);
                    }
                }
            }

            @Override
            public void onRewardedVideoAdClicked(String instanceId) {
                LogUtils.debug("InronSrc-onRewardedVideoAdClicked");
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.adsListener.onAdClicked(adData);
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(String instanceId) {
                LogUtils.debug("InronSrc-onRewardedVideoAdRewarded");
                AdBase adData = IronSourceSDK.getAdData("video", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                // The reward is forwarded only when the video adapter asks for it through
                // needRewarded. The adapter found for the "video" format is cast to VideoAdAdapter
                // for that check.
                if (adapter != null && ((VideoAdAdapter) adapter).needRewarded) {
                    adapter.adsListener.onRewarded(adData);
                }
            }
        };
    }

    /**
     * IronSource 插页广告回调
     */
    private static ISDemandOnlyInterstitialListener createInterstitialListener() {
        // Same pattern as the video listener, but with "interstitial" in the lookup key, so one
        // instance id can map to different ad data for each format.
        return new ISDemandOnlyInterstitialListener() {

            @Override
            public void onInterstitialAdReady(String instanceId) {
                if (LogUtils.isDebug()) {
                    LogUtils.debug("IronSource interstitial onInterstitialAdReady: instanceId:" + instanceId);
                }
                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = true;
                    // ready is set before onAdLoadSucceeded, as on the video path.
                    adapter.adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onInterstitialAdLoadFailed(String instanceId, IronSourceError ironSourceError) {
                if (LogUtils.isDebug()) {
                    LogUtils.debug("IronSource interstitial onInterstitialAdLoadFailed: instanceId:" + instanceId);
                }
                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    if (ironSourceError != null) {
                        adapter.adsListener.onAdError(adData, ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "ironSource load error!", null);
                    }
                }
            }

            @Override
            public void onInterstitialAdOpened(String instanceId) {
                LogUtils.debug("InronSrc-onInterstitialAdOpened");
                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // As with video, the show is reported and then ready is cleared, so isReady
                    // turns false once the interstitial opens.
                    adapter.adsListener.onAdShow(adData);
                    adapter.loading = false;
                    adapter.ready = false;
                }
            }

            @Override
            public void onInterstitialAdClosed(String instanceId) {
                LogUtils.debug("InronSrc-onInterstitialAdClosed");
                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    // Nothing is reset on close, and this callback starts no new load.
                    adapter.adsListener.onAdClosed(adData);
                }
            }

            @Override
            public void onInterstitialAdShowFailed(String instanceId, IronSourceError ironSourceError) {
                LogUtils.debug("InronSrc-onInterstitialAdShowFailed, instanceId: " + instanceId);
                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.loading = false;
                    adapter.ready = false;
                    if (ironSourceError != null) {
                        adapter.adsListener.onAdError(adData, ironSourceError.getErrorCode() + "_" + ironSourceError.getErrorMessage(), null);
                    } else {
                        adapter.adsListener.onAdError(adData, "ironSource load error!", null);
                    }
                }
            }

            @Override
            public void onInterstitialAdClicked(String instanceId) {
                LogUtils.debug("InronSrc-onInterstitialAdClicked");

                AdBase adData = IronSourceSDK.getAdData("interstitial", instanceId);
                AdAdapter adapter = AdManager.getInstance().getCreatedAdAdapter(adData);
                if (adapter != null) {
                    adapter.adsListener.onAdClicked(adData);
                }
            }
        };
    }

    /**
     * Forwards the activity resume to IronSource only after initialization has succeeded.
     * Exceptions are printed, not thrown.
     */
    public static void onResume(Activity activity) {
        try {
            if (ironSourceInitialized) {
                IronSource.onResume(activity);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    /**
     * Pause counterpart of onResume, with the same guard and the same exception handling.
     */
    public static void onPause(Activity activity) {
        try {
            if (ironSourceInitialized) {
                IronSource.onPause(activity);
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    // instanceId是adId按"_"分割后的第二段
    protected static String getInstanceId(String id) {
        // A null or empty id gives null, which the adapters turn into instance "0".
        if (TextUtils.isEmpty(id)) return null;
        // For example, "ironsrc_12_abc" splits into three parts and yields "12". An id with no
        // underscore splits into one part and yields null.
        String[] ids = id.split("_");
        return ids.length >= 2 ? ids[1] : null;
    }

    /**
     * Returns null for a null or empty instance id, and also when the map has no entry for the
     * built key.
     */
    protected static AdBase getAdData(String adFormat, String instanceId) {
        AdBase adData = null;
        if (LogUtils.isDebug()) {
            LogUtils.debug("NGAds_IronsrcSdk_getAdData_instanceId: " + instanceId);
        }
        // For example, instance "12" with format "video" builds the string "ironsrc12video", and
        // the map is read with that string's hashCode.
        if (!TextUtils.isEmpty(instanceId)) {
            // 根据instanceId以及格式确定唯一的汇总的调度层AdData
            adData = AdConfigService.getInstance().adDatas_AdIds
                    .get(("ironsrc" + instanceId + adFormat).hashCode());
        }
        return adData;
    }

}
