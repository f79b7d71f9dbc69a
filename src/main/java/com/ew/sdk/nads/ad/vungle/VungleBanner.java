/*
 * Loads and holds one Vungle banner view. loadAd checks that the SDK is initialized, derives a
 * placement id, picks a banner size from AdConfigService.banner_style and asks Vungle to load it.
 * When the load callback confirms the banner can play, the previous view is destroyed and a new
 * one is fetched; getBannerView then returns it. Play events mostly log, clicks go to adsListener,
 * and the end event and any error clear the flags and destroy the view.
 */
package com.ew.sdk.nads.ad.vungle;

import android.text.TextUtils;
import android.view.View;

import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.utils.LogUtils;
import com.vungle.warren.AdConfig;
import com.vungle.warren.Banners;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class VungleBanner extends BannerAdAdapter {
    /**
     * Overwritten by each loadAd and read in the load callback, so the fetched banner belongs to
     * the most recent load.
     */
    String placementId = "";
    /**
     * Created in loadAd before loadBanner, and the load callback reads its size, so the callbacks
     * depend on loadAd having run first.
     */
    AdConfig adConfig;

    public VungleBanner() {
    }

    /**
     * The single live banner. It is null before a successful load and after an end or error, and
     * getBannerView returns it as it stands.
     */
    com.vungle.warren.VungleBanner bannerView;

    private LoadAdCallback loadCallback = new LoadAdCallback() {
        @Override
        public void onAdLoad(String s) {
            LogUtils.debug("VungleBanner onAdLoad_placementId: " + s);
            // Playability is checked with the same size the load used; a false result reports no
            // fill rather than an error.
            boolean canPlayAd = Banners.canPlayAd(s, adConfig.getAdSize());
            LogUtils.debug("VungleBanner onAdLoad_Banners.canPlayAd is : " + canPlayAd);
            if (canPlayAd) {
                loading = false;
                ready = true;
                // The old view is destroyed first so that only one banner is held at a time.
                if (bannerView != null) {
                    bannerView.destroyAd();
                    bannerView = null;
                }
                bannerView = Banners.getBanner(placementId, adConfig.getAdSize(), playCallback);
                adsListener.onAdLoadSucceeded(adData);
            }else{
                loading = false;
                ready = false;
                adsListener.onAdNoFound(adData);
            }
        }

        @Override
        public void onError(String s, VungleException e) {
            if (e != null) {
                // Exception code 9 starts a fresh Vungle initialization before the error is
                // reported.
                if (e.getExceptionCode() == 9) {
                    VungleSDK.initAd();
                }
            }
            loading = false;
            ready = false;
            adsListener.onAdError(adData, e.getLocalizedMessage(), null);
            LogUtils.debug("VungleBanner LoadAdCallback_onError_placementId: " + s + " exception: " + e.getLocalizedMessage());
            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }
        }
    };

    PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String s) {
            LogUtils.debug("VungleBanner onAdStart_placementId: " + s);
        }

        @Override
        public void onAdEnd(String s, boolean b, boolean b1) {
            LogUtils.debug("VungleBanner_onAdEnd: " + b);
        }

        // Only this single-argument end clears the state and the view; the three-argument overload
        // only logs.
        @Override
        public void onAdEnd(String s) {
            loading = false;
            ready = false;
            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }
            LogUtils.debug("VungleBanner_onAdEnd");
        }

        @Override
        public void onAdClick(String s) {
            adsListener.onAdClicked(adData);
            LogUtils.debug("VungleBanner_onAdClick");
        }

        @Override
        public void onAdRewarded(String s) {
            LogUtils.debug("VungleBanner_onAdRewarded");
        }

        @Override
        public void onAdLeftApplication(String s) {
            LogUtils.debug("VungleBanner_onAdLeftApplication");
        }

        @Override
        public void onError(String s, VungleException e) {
            loading = false;
            ready = false;
            adsListener.onAdError(adData, e.getLocalizedMessage(), null);
            LogUtils.debug("VungleBanner LoadAdCallback_onError_placementId: " + s + " exception: " + e.getLocalizedMessage());
            if (bannerView != null) {
                bannerView.destroyAd();
                bannerView = null;
            }
        }
    };

    @Override
    public void loadAd() {
        if (adData == null) {
            loading = false;
            return;
        }
        try {
            if (!Vungle.isInitialized()) {
                if (LogUtils.isDebug())
                    LogUtils.logAdEvent("VungleBanner", "load ad", "vungle", "banner", null, "not init...");
                loading = false;
                adsListener.onAdError(adData, "VungleBanner_isInitialized is false...", null);
                // Re-initialization starts after the error is reported, and the load is not
                // retried here, so a later loadAd must try again.
                VungleSDK.initAd();
                return;
            }
        } catch (Exception e) {
            // A failed initialization check is logged, and loading continues with the placement
            // id.
            e.printStackTrace();
            loading = false;
            LogUtils.error("VungleBanner_Initialized error : " + e);
        }
        placementId = VungleSDK.extractPlacementId(adData.adId);
        if (LogUtils.isDebug())
            LogUtils.debug("VungleBanner_loadAd_placementId: " + placementId);
        try {
            if (!TextUtils.isEmpty(placementId)) {
                loading = true;
                adsListener.onAdStartLoad(adData);
                adConfig = new AdConfig();
                // banner_style 0 selects BANNER; any other value selects BANNER_LEADERBOARD.
                if (AdConfigService.banner_style == 0) {
                    adConfig.setAdSize(AdConfig.AdSize.BANNER);
                } else {
                    adConfig.setAdSize(AdConfig.AdSize.BANNER_LEADERBOARD);
                }
                Banners.loadBanner(placementId, adConfig.getAdSize(), loadCallback);
            } else {
                loading = false;
                adsListener.onAdError(adData, "VungleBanner_AdStartLoad error, placementId is null", null);
            }
        }catch (Exception e) {
            e.printStackTrace();
            loading = false;
            LogUtils.error("VungleBanner_loadAd error : " + e);
        }
    }

    @Override
    public View getBannerView() {
        return bannerView;
    }

    @Override
    public String getName() {
        return "vungle";
    }

    @Override
    public boolean isReady() {
        // Set true only by a playable load callback and cleared by the end event and by errors.
        return ready;
    }

}
