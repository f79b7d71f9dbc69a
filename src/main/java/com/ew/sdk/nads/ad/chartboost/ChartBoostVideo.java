/*
 * Adapts Chartboost rewarded videos to the shared video adapter, in the same way as the
 * interstitial adapter. loadAd derives the placement from adData.adId and reports ready at once if
 * a video is cached; otherwise it asks Chartboost to cache one. The delegate in ChartBoostSdk
 * finishes the load asynchronously and sets ready and loading on the adapter that AdManager
 * returns. show clears ready and asks Chartboost to play the cached video.
 */
package com.ew.sdk.nads.ad.chartboost;

import com.chartboost.sdk.Chartboost;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.utils.LogUtils;

public class ChartBoostVideo extends VideoAdAdapter {

    private String placement;
    private final String tag = "ChartBoostVideo";
    private static final ChartBoostVideo instance = new ChartBoostVideo();
    public static ChartBoostVideo getInstance() {
        return instance;
    }

    @Override
    public void loadAd() {
        // The placement is kept for show, so show before any loadAd works with a null placement.
        placement = ChartBoostSdk.getPlacement(adData.adId);
        adsListener.onAdStartLoad(adData);
        try {
            if (Chartboost.hasRewardedVideo(placement)) {
                // When an already-cached video is found, success is reported synchronously and no
                // delegate callback is waited for.
                if (LogUtils.isDebug())
                    LogUtils.debug( tag + " loadAd-> hasRewardedVideo:"
                            + Chartboost.hasRewardedVideo(placement));
                ready = true;
                loading = false;
                adsListener.onAdLoadSucceeded(adData);
            } else {
                Chartboost.cacheRewardedVideo(placement);
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, tag + " start load error", e);
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public void show(String page) {
        if (LogUtils.isDebug())
            LogUtils.debug( tag + " showVideo:"+ready);
        try {
            if (ready) {
                // Clearing ready first makes repeat show calls no-ops until the next load. If the
                // cache vanished, nothing plays and no event is sent.
                ready = false;
                loading = false;
                adData.page = page;
                if (Chartboost.hasRewardedVideo(placement)) {
                    Chartboost.showRewardedVideo(placement);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ready = false;
            adsListener.onAdError(adData, tag + " show error", e);
        }
    }

    @Override
    public String getName() {
        return "chartboost";
    }
}
