/*
 * Unity Ads video adapter that works like the interstitial one. loadAd passes its zone to the
 * shared UnityAdSdk and reports success at once when Unity already has the zone ready. Otherwise
 * success comes from UnityAdSdk's ready callback. Rewards are granted in UnityAdSdk's finish
 * callback, not here.
 */
package com.ew.sdk.nads.ad.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;
import com.unity3d.ads.UnityAds;

public final class UnityVideo extends VideoAdAdapter {

    public UnityVideo() {
    }

    @Override
    public void loadAd() {
        UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
        String zoneId = unityAdSdk.extractZoneId(adData.adId);
        if (LogUtils.isDebug())
            LogUtils.debug("NGAds_UnityAds_video_loadAd_zoneId: " + zoneId);
        // init may already have reported init, load start or an error to adsListener before the
        // readiness check.
        unityAdSdk.init(this, adData, zoneId, adsListener);
        if (isReady(adData.adId)) {
            adsListener.onAdLoadSucceeded(adData);
            loading = false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isReady(String adId) {
        try {
            boolean isReady = false;
            UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
            // The zone is taken from adData.adId, not from the adId argument, and an empty zone
            // falls back to Unity's overall readiness.
            String zoneId = unityAdSdk.extractZoneId(adData.adId);
            if (!TextUtils.isEmpty(zoneId)) {
                isReady = UnityAds.isReady(zoneId);
                if (isReady) {
                    // On success, adData becomes the config entry for that zone, which later
                    // events and shows carry.
                    AdBase adData = unityAdSdk.findAdBase(zoneId);
                    if (adData != null) {
                        this.adData = adData;
                    }
                }
            } else {
                isReady = UnityAds.isReady();
            }
            return isReady;
        } catch (Exception e) {
            // Unlike the interstitial, a readiness exception is also reported to adsListener as an
            // ad error.
            adsListener.onAdError(adData, "Unity video ready Exception!", e);
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show(String page) {
        try {
            // The page is recorded before showing so callback logs can include it.
            adData.page = page;
            Activity activity = PluginContext.activity;
            UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
            String zoneId = unityAdSdk.extractZoneId(adData.adId);
            if (LogUtils.isDebug())
                LogUtils.debug("NGAds_UnityAds_video_show_zoneId: " + zoneId);
            if (!TextUtils.isEmpty(zoneId)) {
                UnityAds.show(activity, zoneId);
            } else {
                // Without a zone id, Unity's default placement is shown.
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "Unity video show error!", e);
        }
    }

    @Override
    public String getName() {
        return "unityads";
    }

    @Override
    @Deprecated
    public boolean isReady() {
        // Always false; callers use isReady(String).
        return false;
    }
}
