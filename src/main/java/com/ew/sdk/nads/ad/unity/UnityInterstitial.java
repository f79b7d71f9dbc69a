/*
 * Unity Ads interstitial adapter. loadAd hands its zone to the shared UnityAdSdk and reports
 * success at once if Unity already has that zone ready. Otherwise success arrives later through
 * UnityAdSdk's ready callback. Show and readiness both derive the zone from adData.adId.
 */
package com.ew.sdk.nads.ad.unity;

import android.app.Activity;
import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;
import com.unity3d.ads.UnityAds;

public class UnityInterstitial extends InterstitialAdAdapter {

    public UnityInterstitial() {
    }

    @Override
    public void loadAd() {
        UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
        String zoneId = unityAdSdk.extractZoneId(adData.adId);
        if (LogUtils.isDebug())
            LogUtils.debug("NGAds_UnityAds_interstitial_loadAd_zoneId: " + zoneId);
        // init may already have called onAdInit, onAdStartLoad or onAdError on adsListener before
        // this readiness check.
        unityAdSdk.init(this, adData, zoneId, adsListener);
        if (isReady(adData.adId)) {
            adsListener.onAdLoadSucceeded(adData);
            loading = false;
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void show(String page) {
        try {
            // The page is stored first so that later Unity callbacks logging adData.page see it.
            adData.page = page;
            Activity activity = PluginContext.activity;
            UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
            String zoneId = unityAdSdk.extractZoneId(adData.adId);
            if (LogUtils.isDebug())
                LogUtils.debug("NGAds_UnityAds_interstitial_show_zoneId: " + zoneId);
            if (!TextUtils.isEmpty(zoneId)) {
                UnityAds.show(activity, zoneId);
            } else {
                // Without a zone id, Unity's default placement is shown.
                UnityAds.show(activity);
            }
        } catch (Exception e) {
            adsListener.onAdError(adData, "Unity interstitial show error!", e);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public boolean isReady(String adId) {
        boolean isReady = false;
        try {
            UnityAdSdk unityAdSdk = UnityAdSdk.getInstance();
            // The zone comes from this adapter's own adData.adId; the adId argument is not read.
            String zoneId = unityAdSdk.extractZoneId(adData.adId);
            if (!TextUtils.isEmpty(zoneId)) {
                isReady = UnityAds.isReady(zoneId);
                if (isReady) {
                    // When ready, adData is replaced by the config entry for that zone, so later
                    // shows and events use it.
                    AdBase adData = unityAdSdk.findAdBase(zoneId);
                    if (adData != null) {
                        this.adData = adData;
                    }
                }
            } else {
                isReady = UnityAds.isReady();
            }
        } catch (Exception e) {
            // Any exception counts as not ready and is only logged.
            LogUtils.debug("Unity interstitial ready Exception!");
            return false;
        }
        return isReady;
    }

    /**
     * Always false; readiness is checked through isReady(String).
     */
    @Override
    @Deprecated
    public boolean isReady() {
        return false;
    }

    @Override
    public String getName() {
        return "unityads";
    }
}
