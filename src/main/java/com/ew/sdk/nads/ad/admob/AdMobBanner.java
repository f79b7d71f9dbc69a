/*
 * Loads an AdMob AdView as a banner and forwards its lifecycle to adsListener. loadAd reports
 * init, makes sure the AdMob SDK is initialised, and builds the view with a listener. It then sets
 * the unit id and size and issues the request. The listener sets ready to true only on a
 * successful load. Every close, failure, open, or fetch of the view clears ready.
 */
package com.ew.sdk.nads.ad.admob;

import android.view.View;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.ActivityHolder;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobBanner extends BannerAdAdapter {

    /**
     * A new AdView replaces this on every loadAd; the previous instance is not reused.
     */
    private AdView adView;

    public AdMobBanner(){
    }

    @Override
    public void loadAd() {
        try {

            // Init is reported before the view exists, so listeners see it even if creation throws
            // below.
            adsListener.onAdInit(adData);

            if (!AdMobSDK.initLoading) {
                AdMobSDK.initAd(ActivityHolder.activity);
            }

            // If creation fails, adView keeps its earlier value (null on the first load). The
            // second block's failure is then only logged.
            adView = new AdView(ContextHolder.context);
            adView.setAdListener(createAdListener());

        } catch (Exception e) {
            LogUtils.error("initAd error", e);
        }

        try {

            adView.setAdUnitId(((AdBase) adData).adId);

            // banner_style 0 selects the fixed BANNER size; any other value selects SMART_BANNER.
            if (AdConfigService.banner_style == 0) {
                adView.setAdSize(AdSize.BANNER);
            } else {
                adView.setAdSize(AdSize.SMART_BANNER);
            }

            AdRequest adRequest = AdRequestHelper.getAdRequest();
            adView.loadAd(adRequest);

            // Start is reported only after loadAd returns without throwing.
            adsListener.onAdStartLoad(adData);
        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdClosed() {
                ready = false;
                adsListener.onAdClosed(adData);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                adsListener.onAdError(adData, String.valueOf(i), null);
                ready = false;
            }

            @Override
            public void onAdLeftApplication() {

            }

            // An open is the callback this class reports as a click; onAdClicked is left empty, so
            // a click is not reported twice.
            @Override
            public void onAdOpened() {
                ready = false;
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onAdLoaded() {
                ready = true;
                adsListener.onAdLoadSucceeded(adData);
            }

            @Override
            public void onAdClicked() {
            }

            // An impression is reported as a show, independent of when getBannerView is called.
            @Override
            public void onAdImpression() {
                adsListener.onAdShow(adData);
            }
        };
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "admob";
    }

    /**
     * Pause and resume do nothing until loadAd has created a view.
     */
    @Override
    public void onPause() {
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        if (adView != null) {
            adView.resume();
        }
    }

    /**
     * Handing out the view clears ready, so isReady stays false until the next onAdLoaded.
     */
    @Override
    public View getBannerView() {
        ready = false;
        return adView;
    }
}
