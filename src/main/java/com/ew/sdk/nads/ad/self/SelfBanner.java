/*
 * Wraps the in-house banner view as one shared banner adapter whose ad data is named
 * "fineadboost". loadAd creates the view once, picks its size from the configured banner style and
 * starts a load. The view's callbacks become messages on mainHandler instead of being handled
 * here. getBannerView uses up the readiness flag and returns the view only when a self-served
 * banner is available.
 */
package com.ew.sdk.nads.ad.self;

import android.view.View;

import com.ew.sdk.adboost.AdSize;
import com.ew.sdk.adboost.BannerAdView;
import com.ew.sdk.adboost.listener.AdListener;
import com.ew.sdk.adboost.model.DataAdapter;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.model.AdsData;
import com.ew.sdk.nads.service.AdConfigService;
import com.fineboost.core.plugin.ContextHolder;

/**
 * 自有广告的banner
 */
public class SelfBanner extends BannerAdAdapter {
    /**
     * Created lazily by getInstance; every later call returns the same adapter and its view.
     */
    private static SelfBanner instance;

    private SelfBanner() {
        // The adapter name is used both as the network name of the ad data and as its adId.
        adData = new AdsData(getName(), "banner");
        ((AdBase) adData).adId = getName();
    }


    public static SelfBanner getInstance() {
        if (instance == null) {
            instance = new SelfBanner();
        }
        return instance;
    }

    private BannerAdView bannerAdView;

    @Override
    public void loadAd() {
        if (bannerAdView == null) {
            // onAdInit is reported only when the view is first created. Later loads reuse the same
            // view and listener.
            adsListener.onAdInit(adData);
            bannerAdView = new BannerAdView(ContextHolder.context);
            bannerAdView.setAdListener(createAdListener());
        }
        // 根据设置选项进行大小设置
        if (AdConfigService.banner_style == 0) {
            // Style 0 gives the standard BANNER size; any other value, such as 1, gives
            // SMART_BANNER. The size is chosen again on every load.
            bannerAdView.setAdSize(AdSize.BANNER);
        } else {
            bannerAdView.setAdSize(AdSize.SMART_BANNER);
        }
        loading = true;

        bannerAdView.loadAd();
        adsListener.onAdStartLoad(adData);
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onAdLoaded() {
                mainHandler.sendMessage(BannerAdView.BANNER_LOADED);
            }

            @Override
            public void onAdFailedToLoad(int error) {
                // On failure the flags are cleared before the message is posted, so a readiness
                // check made while the message is handled sees false.
                ready = false;
                loading = false;
                mainHandler.sendMessage(BannerAdView.BANNER_FAILED, "error: " + error);
            }

            @Override
            public void onAdClicked() {
                mainHandler.sendMessage(BannerAdView.BANNER_CLICKED);
            }
        };
    }

    @Override
    public View getBannerView() {
        // Reading the view uses up readiness, so isReady returns false afterwards unless ready is
        // set again.
        ready = false;
        if (bannerAdView != null) {
            bannerAdView.showAd();
        }
        // When hasSelfAd reports no banner, the caller gets null even though showAd has already
        // been called.
        return DataAdapter.hasSelfAd("banner", null) ? bannerAdView : null;
    }

    @Override
    public boolean isReady() {
        // Readiness needs all three: the adapter flag, an existing view, and the view's own
        // readiness.
        if (ready && bannerAdView != null && bannerAdView.isReady()) {
            return true;
        }
        return false;
    }

    @Override
    public String getName() {
        return "fineadboost";
    }
}
