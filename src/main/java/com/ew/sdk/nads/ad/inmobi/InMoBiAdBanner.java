/*
 * Loads an InMobi banner for one ad slot and exposes it as a View. loadAd makes sure the InMobi
 * SDK is initialised, takes the placement id from adData's adId, builds a fresh banner through
 * initBanner and starts the load. InMoBiAdBanner$1 then updates ready and loading and informs
 * adsListener. getBannerView returns the banner whatever its load state, so isReady is how callers
 * tell whether it holds an ad.
 */
package com.ew.sdk.nads.ad.inmobi;

import android.view.View;
import android.widget.RelativeLayout;

import com.ew.sdk.ads.common.AdSize;
import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.BannerAdAdapter;
import com.fineboost.core.plugin.UiContextHolder;
import com.fineboost.utils.LogUtils;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

public  class InMoBiAdBanner extends BannerAdAdapter {

    private final String tag = "InMoBi banner";
    private InMobiBanner banner;
    private String placementId;

    public InMoBiAdBanner() {

    }

    @Override
    public void loadAd() {
        try {
            if(!InMoBiAdSdk.init){
                InMoBiAdSdk.initAd();
            }
            // The adId is split on '_' and its second part is the numeric placement, so
            // "inmobi_1234" gives placementId "1234". Any indexing or parsing error lands in the
            // catch and is reported through onAdError.
            String[] adids = ((AdBase)adData).adId.split("_");
            if(adids.length >=1){
                placementId = adids[1];
            }

            long mplacementId = Long.parseLong(placementId);
            // A placement id of zero or below skips loading with no listener call.
            if(mplacementId > 0){
                initBanner(mplacementId);
                // banner is null when no UI context exists, so nothing loads and onAdStartLoad is
                // not sent.
                if(banner != null) {
                    banner.load();
                    loading = true;
                    if(LogUtils.isDebug()){
                        LogUtils.log("InMoBi banner start load");
                    }

                    adsListener.onAdStartLoad(adData);
                }
            }

        }catch (Exception e){
            e.printStackTrace();
            adsListener.onAdError(adData,"InMoBi banner start load error",e);
        }

    }

    private void initBanner(long mplacementId) {
        // Any earlier banner is dropped so that each load uses a new instance.
        if(banner != null){
            banner = null;
        }
        if(UiContextHolder.context != null ){
            banner = new InMobiBanner(UiContextHolder.context, mplacementId);
            banner.setListener(eventListener);
            // Fixed 320x50 dp size; at a density of 2.0 this is 640x100 pixels.
            RelativeLayout.LayoutParams mlayout = new RelativeLayout.LayoutParams((int)(320 * AdSize.density), (int)(50 * AdSize.density));
            banner.setLayoutParams(mlayout);
            // Auto refresh is off, so a new ad only arrives through an explicit loadAd.
            banner.setEnableAutoRefresh(false);
            banner.setAnimationType(InMobiBanner.AnimationType.ANIMATION_OFF);

        }
    }

    /**
     * Created once per adapter and attached to every banner that initBanner builds.
     */
    private BannerAdEventListener eventListener = new InMoBiAdBanner$1(this);

    @Override
    public View getBannerView() {
        return banner;
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    @Override
    public String getName() {
        return "inmobi";
    }
}
