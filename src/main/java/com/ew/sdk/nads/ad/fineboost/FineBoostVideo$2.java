/*
 * Maps FineBoost reward-video callbacks onto the owning FineBoostVideo's adsListener, passing
 * owner.adData each time. A reward success is reported through onRewarded. Award failure, show
 * failure and close all reset the owner's loading and ready flags. Of these, only award failure is
 * logged instead of being forwarded to the listener.
 */
package com.ew.sdk.nads.ad.fineboost;

import com.fineboost.ads.AdError;
import com.fineboost.ads.RewardVideoAdListener;
import com.fineboost.utils.LogUtils;

class FineBoostVideo$2 implements RewardVideoAdListener
{
    final FineBoostVideo owner;

    FineBoostVideo$2(FineBoostVideo fineboostvideo)
    {
        owner = fineboostvideo;
    }

    public void onAdAwardSuccess()
    {
        owner.adsListener.onRewarded(owner.adData);
    }

    public void onAdAwardFailed(AdError adError)
    {
        // Resetting both flags lets the next load request start afresh; the listener is not told
        // about the failed reward.
        owner.loading = false;
        owner.ready = false;
        LogUtils.log((new StringBuilder()).append("FineBoostVideo  is onRewarded adError: ").append(adError.errCode).append(" ").append(adError.errMsg).toString());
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
