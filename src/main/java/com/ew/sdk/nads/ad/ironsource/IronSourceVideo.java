/*
 * Loads and shows rewarded videos through the IronSource demand-only API for one configured slot.
 * It derives the instance id from the adId and falls back to instance "0" when none can be
 * derived. Load results, opens, closes, clicks and rewards arrive through the shared listener in
 * IronSourceSDK, which sets this adapter's flags and forwards the events.
 */
package com.ew.sdk.nads.ad.ironsource;

import android.text.TextUtils;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.utils.LogUtils;
import com.ironsource.mediationsdk.IronSource;

/**
 * ironsource video
 */
public class IronSourceVideo extends VideoAdAdapter {

    @Override
    public void loadAd() {
        try {
            if (!IronSourceSDK.ironSourceInitialized) {
                IronSourceSDK.initAd();
            }
            // Unlike the interstitial adapter, start-of-load is reported before the request, so it
            // is sent even when the load call below throws.
            adsListener.onAdStartLoad(adData);
            String instanceId = IronSourceSDK.getInstanceId(((AdBase) adData).adId);
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.loadISDemandOnlyRewardedVideo(instanceId);
            } else {
                if (LogUtils.isDebug()) {
                    LogUtils.warn("IronSource video loadAd: instanceId is null, will use default instanceId 0");
                }
                IronSource.loadISDemandOnlyRewardedVideo("0");
            }
        } catch (Exception e) {
            // Only loading is cleared on failure; ready keeps whatever value it had.
            loading = false;
            LogUtils.error("IronSource video loadAd error", e);
        }
    }

    @Override
    public boolean isReady() {
        // True only between the listener's load-success callback and the next open, show failure
        // or load failure.
        return ready;
    }

    @Override
    public void show(String page) {
        try {
            ((AdBase) adData).page = page;
            String instanceId = IronSourceSDK.getInstanceId(((AdBase) adData).adId);
            if (LogUtils.isDebug()) {
                LogUtils.debug("NGAds_Ironsrc_video_show_instanceId: " + instanceId);
            }
            if (!TextUtils.isEmpty(instanceId)) {
                IronSource.showISDemandOnlyRewardedVideo(instanceId);
            } else {
                // When no instance id can be derived, the ad is shown on instance "0", the same
                // instance the load fell back to.
                IronSource.showISDemandOnlyRewardedVideo("0");
                if (LogUtils.isDebug()) {
                    LogUtils.debug("NGAds_Ironsrc_video_show: instanceId is null, will use default instanceId 0");
                }
            }
        } catch (Exception e) {
            LogUtils.error("Ironsrc video show error", e);
        }
    }

    @Override
    public String getName() {
        return "ironsrc";
    }

}
