/*
 * Forwards interstitial events from the FineBoost SDK to the owning FineBoostInterstital's
 * adsListener, tagging each one with owner.adData. Skip, show failure and close clear the owner's
 * loading and ready flags so the slot can be loaded again. Show, view end and click events leave
 * the flags as they are.
 */
package com.ew.sdk.nads.ad.fineboost;

import com.fineboost.ads.AdError;
import com.fineboost.ads.InterstitialAdListener;
import com.fineboost.utils.LogUtils;

class FineBoostInterstital$2 implements InterstitialAdListener
{
    /**
     * Outer adapter whose flags and listener every callback here reads or writes.
     */
    final FineBoostInterstital owner;

    FineBoostInterstital$2(FineBoostInterstital fineboostinterstital)
    {
        owner = fineboostinterstital;
    }

    public void onAdSkip()
    {
        owner.loading = false;
        owner.ready = false;
        LogUtils.log("FineBoostInterstital onAdSkip !!");
    }

    public void onAdShowSuccess()
    {
        owner.adsListener.onAdShow(owner.adData);
    }

    public void onAdShowFailed(AdError adError)
    {
        owner.loading = false;
        owner.ready = false;
        owner.adsListener.onAdError(owner.adData, adError.errMsg, null);
    }

    public void onAdShowEnd()
    {
        owner.adsListener.onAdViewEnd(owner.adData);
    }

    public void onAdColsed()
    {
        owner.loading = false;
        owner.ready = false;
        owner.adsListener.onAdClosed(owner.adData);
    }

    public void onAdClicked()
    {
        owner.adsListener.onAdClicked(owner.adData);
    }


}
