/*
 * Loads and shows interstitials through the IronSource demand-only API for one configured ad slot.
 * Each call first derives the IronSource instance id from the slot's adId and falls back to
 * instance "0" when none can be derived. Results do not come back here. They arrive through the
 * shared listener that IronSourceSDK registers, which looks up this adapter and sets its loading
 * and ready flags.
 */
package com.ew.sdk.nads.ad.ironsource;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.utils.LogUtils;
import com.ironsource.mediationsdk.IronSource;

/**
 * ironsource interstitial
 */
public class IronSourceInterstitial extends InterstitialAdAdapter {

    @Override
    public void loadAd() {
        // Initialization is tried lazily on the first load, so the shared listener is registered
        // before any load request is sent.
        try {
            if (!IronSourceSDK.ironSourceInitialized) {
                IronSourceSDK.initAd();
            }
            String instanceId = IronSourceSDK.getInstanceId(((AdBase) adData).adId);
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_Ironsrc_interstitial_loadAd_instanceId: " + instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.loadISDemandOnlyInterstitial(instanceId);
            } else {
                if (LogUtils.isDebug()) {
                    LogUtils.warn("IronSource Interstitial loadAd: instanceId is null, will use default instanceId 0");
                }
                IronSource.loadISDemandOnlyInterstitial("0");
            }
            // Start-of-load is reported only after the request has been issued. If anything above
            // throws, this step is skipped and loading is cleared instead.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            loading = false;
            LogUtils.error("IronSource interstitial loadAd error", e);
        }
    }

    @Override
    public boolean isReady() {
        // Set by the shared IronSource listener: true when the ad is ready, false on load failure,
        // on open and on show failure.
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            ((AdBase) adData).page = page;
            String instanceId = IronSourceSDK.getInstanceId(((AdBase) adData).adId);
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_Ironsrc_interstitial_show_instanceId: " + instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.showISDemandOnlyInterstitial(instanceId);
            } else {
                IronSource.showISDemandOnlyInterstitial("0");
                if (LogUtils.isDebug()) {
                    LogUtils.warn("NGAds_Ironsrc_interstitial show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            LogUtils.error("Ironsrc interstitial show error", e);
        }
    }

    @Override
    public String getName() {
        return "ironsrc";
    }

}
