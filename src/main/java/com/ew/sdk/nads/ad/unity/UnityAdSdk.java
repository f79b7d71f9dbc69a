/*
 * Shares one Unity Ads session between the Unity interstitial and video adapters. Each adapter
 * calls init with its zone id, which starts the SDK once and reports init and load-start to that
 * adapter's listener. Unity then reports ready, start, click, finish and error events through one
 * registered listener. That listener maps each zone id back to its AdBase config entry and to the
 * adapter AdManager created for it, then forwards the event to that adapter's listener. The
 * initializing flag and the last zoneId are shared between the init path and these callbacks.
 */
package com.ew.sdk.nads.ad.unity;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.AdManager;
import com.ew.sdk.nads.ad.AdAdapter;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.ew.sdk.nads.listener.AdsListener;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.mediation.IUnityAdsExtendedListener;

public class UnityAdSdk {

    public static String interstitialZoneID = "interstitial";
    public static String rewardedZoneID = "rewardedVideo";

    /**
     * The holder class is loaded only on the first getInstance call, so the single instance is
     * created lazily under the JVM's class-initialization locking.
     */
    private static class SingletonHolder {
        private final static UnityAdSdk instance = new UnityAdSdk();
    }

    public static UnityAdSdk getInstance() {
        return UnityAdSdk.SingletonHolder.instance;
    }

    private final String logTag = "NGads_UnityAdSdk ";

    /**
     * Holds the last zone passed to init or reported by onUnityAdsReady; onUnityAdsError falls
     * back to it when the error's own zone maps to no config entry.
     */
    private String zoneId = null;
    /**
     * Set when an init attempt starts and cleared by the ready, start, error or click callbacks or
     * by an exception; while it is set, further init calls only count retries.
     */
    private boolean initializing = false;
    private int initRetryCount = 0;

    private final UnityAdsListener unityAdsListener;

    private UnityAdSdk() {
        unityAdsListener = new UnityAdsListener();
    }

    /**
     * A null adapter or an empty zone id only clears the stored zone, and the listener gets no
     * callback at all.
     */
    public void init(AdAdapter adAdapter, AdBase adData, String zoneID, AdsListener listener) {
        if (adAdapter == null || TextUtils.isEmpty(zoneID)) {
            this.zoneId = null;
        } else {
            this.zoneId = zoneID;
            startInit(adData, listener);
        }
    }

    @SuppressWarnings("deprecation")
    private void startInit(AdBase adData, AdsListener listener) {
        try {
            if (!initializing) {
                initializing = true;
                boolean isInit = UnityAds.isInitialized();
                if (!isInit) {
                    AdConfigService service = AdConfigService.getInstance();
                    String gameId = service.unityGameId;
                    if (LogUtils.isDebug())
                        LogUtils.debug(logTag + "UnityAds start Init gameId: " + gameId);
                    // Without a game id Unity cannot be initialized, so the error is reported and
                    // the method returns before onAdStartLoad.
                    if (TextUtils.isEmpty(gameId)) {
                        listener.onAdError(adData, "init unity error, gameId is null", null);
                        return;
                    }
                    UnityAds.addListener(unityAdsListener);
                    UnityAds.initialize(PluginContext.activity, gameId, false);
                    listener.onAdInit(adData);
                }else{
                    if (LogUtils.isDebug())
                        LogUtils.debug(logTag + "UnityAds.isInitialized: true");
                }
            } else {
                // Example: the first call sets initializing. Calls two to four raise the count to
                // 1, 2 and 3. The fifth call makes it 4, which resets both the count and the flag,
                // so the sixth call starts a fresh init.
                initRetryCount++;
                if (initRetryCount > 3) {
                    initRetryCount = 0;
                    initializing = false;
                }
                if (LogUtils.isDebug())
                    LogUtils.debug(logTag + "unity initIng loadCount:" + initRetryCount);
            }
            // Reached whether the SDK was just initialized, was already initialized or is still
            // busy, so a load start is reported in each of those cases.
            listener.onAdStartLoad(adData);
        } catch (Exception e) {
            initializing = false;
            listener.onAdError(adData, "Unity Init Exception!", e);
        }
    }

    /**
     * Config entries are keyed by the hash code of "unityads" plus the zone id; for example, zone
     * "video" is looked up under the hash of "unityadsvideo". An empty zone gives null.
     */
    protected AdBase findAdBase(String zoneId) {
        if (!TextUtils.isEmpty(zoneId)) {
            AdConfigService service = AdConfigService.getInstance();
            String adKey = "unityads" + zoneId;
            return service.adDatas_AdIds.get(adKey.hashCode());
        }
        return null;
    }

    /**
     * Takes the second underscore-separated part of the ad id, so "unity_video_1" gives "video". A
     * null or empty id, or one without an underscore, gives null.
     */
    protected String extractZoneId(String adId) {
        if (TextUtils.isEmpty(adId)) {
            return null;
        }
        String[] split = adId.split("_");
        if (split.length >= 2) {
            return split[1];
        }
        return null;
    }

    // unity广告回调
    @SuppressWarnings("deprecation")
    private class UnityAdsListener implements IUnityAdsExtendedListener {
        // UnityAdsListener ------------------------------------------------------------------------------------------------------------
        @Override
        public void onUnityAdsReady(String zoneId) {
            initializing = false;
            UnityAdSdk.this.zoneId = zoneId;
            AdBase adData = findAdBase(UnityAdSdk.this.zoneId);
            AdManager adManager = AdManager.getInstance();
            // Events for a zone with no created adapter are dropped, and each handler checks this
            // before forwarding.
            AdAdapter adAdapter = adManager.getCreatedAdAdapter(adData);
            if (adAdapter != null) {
                if (LogUtils.isDebug())
                    LogUtils.logAdEvent(logTag + "UnityAdsListener", "onUnityAdsReady", adData.name, adData.type, adData.page, "zoneId=" + zoneId);
                adAdapter.loading = false;
                adAdapter.adsListener.onAdLoadSucceeded(adData);
            }
        }

        @Override
        public void onUnityAdsStart(String zoneId) {
            initializing = false;
            AdBase adData = findAdBase(zoneId);
            AdManager adManager = AdManager.getInstance();
            AdAdapter adAdapter = adManager.getCreatedAdAdapter(adData);
            if (adAdapter != null) {
                adAdapter.adsListener.onAdShow(adData);
            }
        }

        @Override
        public void onUnityAdsFinish(String zoneId, UnityAds.FinishState finishState) {
            AdBase adData = findAdBase(zoneId);
            AdManager adManager = AdManager.getInstance();
            AdAdapter adAdapter = adManager.getCreatedAdAdapter(adData);
            if (adAdapter != null) {
                if (LogUtils.isDebug())
                    LogUtils.logAdEvent(logTag + "UnityAdsListener", "onUnityAdsFinish", adData.name, adData.type, adData.page, "zoneId=" + zoneId);
                // A reward goes only to a "video" entry whose adapter wants one, and only when
                // Unity reports COMPLETED; every finish still reaches onAdClosed below. The cast
                // relies on "video" entries being VideoAdAdapter instances.
                if ("video".equals(adData.type) && ((VideoAdAdapter) adAdapter).needRewarded) {
                    if (finishState == UnityAds.FinishState.COMPLETED) {
                        adAdapter.adsListener.onRewarded(adData);
                    }
                }
                adAdapter.loading = false;
                adAdapter.adsListener.onAdClosed(adData);
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String zoneId) {
            if (LogUtils.isDebug()) {
                LogUtils.debug(logTag + "onUnityAdsError:" + zoneId);
            }
            initializing = false;
            AdBase adData = findAdBase(zoneId);
            // If the error's zone has no config entry, the last remembered zone is tried instead.
            if (adData == null) {
                adData = findAdBase(UnityAdSdk.this.zoneId);
            }
            AdManager adManager = AdManager.getInstance();
            AdAdapter adAdapter = adManager.getCreatedAdAdapter(adData);
            if (adAdapter != null) {
                adAdapter.loading = false;
                adAdapter.adsListener.onAdError(adData, "onUnityAdsError: " + unityAdsError + " " + zoneId, null);
            }
        }

        @Override
        public void onUnityAdsPlacementStateChanged(String s, UnityAds.PlacementState placementState, UnityAds.PlacementState placementState1) {

        }

        @Override
        public void onUnityAdsClick(String zoneId) {
            initializing = false;
            AdBase adData = findAdBase(zoneId);
            AdManager adManager = AdManager.getInstance();
            AdAdapter adAdapter = adManager.getCreatedAdAdapter(adData);
            if (adAdapter != null) {
                adAdapter.adsListener.onAdClicked(adData);
            }
        }
        // UnityAdsListener ------------------------------------------------------------------------------------------------------------
    }
}
