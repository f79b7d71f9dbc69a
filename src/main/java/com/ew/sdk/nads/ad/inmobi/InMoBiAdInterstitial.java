/*
 * Loads and shows a full-screen InMobi interstitial for one ad slot. loadAd initialises the InMobi
 * SDK if needed and parses the placement id from adData's adId. It then creates a new
 * InMobiInterstitial bound to a fresh InMoBiAdInterstitial$1 listener and starts loading. show
 * displays the ad, and the listener keeps ready and loading current for isReady.
 */
package com.ew.sdk.nads.ad.inmobi;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.InterstitialAdAdapter;
import com.fineboost.core.plugin.UiContextHolder;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

public class InMoBiAdInterstitial extends InterstitialAdAdapter {

    private final String tag = "InMoBiAdInterstitial";
    private InMobiInterstitial interstitial;
    private String placementId;
    @Override
    public void loadAd() {
        try {
            // Without a UI context no new interstitial is made, but any earlier one is loaded
            // again below.
            if(UiContextHolder.context != null){
                if(!InMoBiAdSdk.init){
                    InMoBiAdSdk.initAd();
                }
                String[] adids = ((AdBase)adData).adId.split("_");
                // Uses the same adId rule as the banner, so "net_5678" gives placement 5678; a
                // malformed id ends in the catch and onAdError.
                if(adids.length >=1){
                    placementId = adids[1];
                }

                long mplacementId = Long.parseLong(placementId);
                interstitial = new InMobiInterstitial(UiContextHolder.context, mplacementId, createListener());
            }
            if(interstitial != null) {
                // loading is set before load(), so a result delivered during that call is not
                // overwritten afterwards.
                loading = true;
                interstitial.load();

               adsListener.onAdStartLoad(adData);
            }

        }catch (Exception e){
            e.printStackTrace();
            adsListener.onAdError(adData,"InMoBiAdInterstitial start load error",e);
        }
    }

    @Override
    public void show(String s) {
        try {
            // show does nothing when no interstitial has been created; otherwise s is recorded as
            // adData's page before the ad is displayed.
            if(interstitial != null){
                ((AdBase)adData).page = s;
                interstitial.show();
            }
        }catch (Exception e){
            e.printStackTrace();
            adsListener.onAdError(adData,"InMoBiAdInterstitialshow  is error",e);
        }

    }

    @Override
    public boolean isReady() {
        return ready;
    }

    private InterstitialAdEventListener createListener() {
        return new InMoBiAdInterstitial$1(this);
    }

    @Override
    public String getName() {
        return "inmobi";
    }
}
