/*
 * Wraps an Audience Network banner as a banner adapter. loadAd applies the global SDK settings,
 * builds an AdView sized from the configured banner style and the screen density, and starts a
 * load whose listener forwards results to adsListener. A successful load sets ready, and
 * getBannerView hands the view out while clearing ready, so each load makes the banner available
 * to one caller.
 */
package com.ew.sdk.nads.ad.facebook;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ew.sdk.ads.common.Constant;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.ew.sdk.nads.service.AdConfigService;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.fineboost.core.plugin.PluginContext;
import com.fineboost.utils.LogUtils;

public class FacebookBanner extends BannerAdAdapter {
    private AdView adView;
    /**
     * Gate checked first in loadAd; loadAdBanner sets it back to true right before loading.
     */
    boolean canLoad = true;

    @Override
    public void loadAd() {
        if (!canLoad) {
            return;
        }
        // Without ad data there is no placement id to read, so nothing is reported or loaded.
        if (adData == null) {
            return;
        }
        try {
            // Global SDK settings are applied before every load: a non-empty test id registers a
            // test device, and a child-directed configuration marks the audience as mixed.
            if (!TextUtils.isEmpty(Constant.fbTestId)) AdSettings.addTestDevice(Constant.fbTestId);
            if (Constant.childDirected) {
                AdSettings.setMixedAudience(true);
            }
            // Initializes the SDK lazily when it is not yet initialized, for example if
            // FacebookSDK.initAd was not called first.
            if (!AudienceNetworkAds.isInitialized(PluginContext.appContext)) {
                AudienceNetworkAds.initialize(PluginContext.appContext);
            }

            adId = ((AdBase) adData).adId;
            // Style 0 keeps a fixed 320x50 dp banner, and pixel sizes are dp times density, so a
            // density of 2.0 gives 640x100 px.
            if (AdConfigService.banner_style == 0) {
                adView = new AdView(PluginContext.appContext, adId, AdSize.BANNER_HEIGHT_50);
                ViewGroup.LayoutParams adParams = new ViewGroup.LayoutParams((int) (320 * com.ew.sdk.ads.common.AdSize.density), (int) (50 * com.ew.sdk.ads.common.AdSize.density));
                adView.setLayoutParams(adParams);
            } else {
                // Other styles stretch to the parent's width and take the height from the
                // configured unit: 90 dp for the 728 unit, 60 dp for the 468 unit and 50 dp
                // otherwise.
                switch (com.ew.sdk.ads.common.AdSize.adSize) {
                    case ADSIZE_UNIT_728:
                        adView = new AdView(PluginContext.appContext, adId, AdSize.BANNER_HEIGHT_90);
                        ViewGroup.LayoutParams adParams2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (90 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(adParams2);
                        break;
                    case ADSIZE_UNIT_468:
                        adView = new AdView(PluginContext.appContext, adId, AdSize.BANNER_HEIGHT_50);
                        ViewGroup.LayoutParams adParams3 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (60 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(adParams3);
                        break;
                    default:
                        adView = new AdView(PluginContext.appContext, adId, AdSize.BANNER_HEIGHT_50);
                        ViewGroup.LayoutParams adParams4 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (50 * com.ew.sdk.ads.common.AdSize.density));
                        adView.setLayoutParams(adParams4);
                        break;
                }
            }

            adView.setGravity(Gravity.BOTTOM);
            // Start is reported before the SDK request, so a listener sees it even when the
            // request then fails; an exception in this block is only logged, with no failure
            // callback.
            adsListener.onAdStartLoad(adData);
            adView.loadAd(adView.buildLoadAdConfig().withAdListener(createAdListener()).build());
        } catch (Exception e) {
            LogUtils.error("loadAd error", e);
        }
    }

    public void loadAdBanner() {
        canLoad = true;
        loadAd();
    }

    private AdListener createAdListener() {
        return new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // The SDK error is formatted through fbCode and reported as a failed load.
                adsListener.onAdFailedLoad(adData, new fbCode(adError).toString());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // ready is set only while a view exists that getBannerView can return.
                if (adView != null) {
                    ready = true;
                    adsListener.onAdLoadSucceeded(adData);
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                adsListener.onAdClicked(adData);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        };
    }

    @Override
    public View getBannerView() {
        // Handing out the view consumes it, so isReady stays false until the next onAdLoaded.
        ready = false;

        return adView;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "facebook";
    }
}
