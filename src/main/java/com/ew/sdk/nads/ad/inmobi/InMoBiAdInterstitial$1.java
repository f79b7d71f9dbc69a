/*
 * Receives InMobi interstitial events for an InMoBiAdInterstitial and turns them into calls on its
 * adsListener with owner.adData, always calling the InterstitialAdEventListener base method first.
 * Load success sets the owner ready. Load failure, display failure and a successful display clear
 * both ready and loading, so a loaded ad is offered at most once before another load. Dismissal
 * reports onAdClosed without touching the flags. Fetch, will-display, payload, reward and
 * leave-application events only produce debug logs.
 */
package com.ew.sdk.nads.ad.inmobi;

import com.fineboost.utils.LogUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

class InMoBiAdInterstitial$1 extends InterstitialAdEventListener
{

    /**
     * Adapter instance that shares its ready, loading, adData and adsListener fields with these
     * callbacks.
     */
    final InMoBiAdInterstitial owner;

    InMoBiAdInterstitial$1(InMoBiAdInterstitial inmobiadinterstitial)
    {
        owner = inmobiadinterstitial;
    }

    public void onAdClicked(InMobiInterstitial inmobiinterstitial, Map<Object, Object> map)
    {
        super.onAdClicked(inmobiinterstitial, map);
        owner.adsListener.onAdClicked(owner.adData);
    }

    public void onAdDismissed(InMobiInterstitial inMobiInterstitial)
    {
        super.onAdDismissed(inMobiInterstitial);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdDismissed");
        }
        // The flags are left unchanged here; a show clears them in onAdDisplayed instead.
        owner.adsListener.onAdClosed(owner.adData);
    }

    public void onAdDisplayFailed(InMobiInterstitial inmobiinterstitial)
    {
        super.onAdDisplayFailed(inmobiinterstitial);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdDisplayFailed");
        }
        // A failed display uses up the loaded ad, so both flags drop and the failure is reported
        // without an exception.
        owner.ready = false;
        owner.loading = false;
        owner.adsListener.onAdError(owner.adData, "InMoBiAdInterstitial is onAdDisplayFailed ", null);
    }

    public void onAdDisplayed(InMobiInterstitial inmobiinterstitial, AdMetaInfo adMetaInfo)
    {
        super.onAdDisplayed(inmobiinterstitial, adMetaInfo);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdDisplayed");
        }
        // Clearing ready on display stops isReady from offering the same ad twice.
        owner.ready = false;
        owner.loading = false;
        owner.adsListener.onAdShow(owner.adData);
    }

    public void onAdFetchFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        super.onAdFetchFailed(inMobiInterstitial, inMobiAdRequestStatus);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdFetchFailed");
        }
    }

    public void onAdFetchSuccessful(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo)
    {
        super.onAdFetchSuccessful(inMobiInterstitial, adMetaInfo);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdFetchSuccessful");
        }
    }

    public void onAdLoadFailed(InMobiInterstitial inmobiinterstitial, InMobiAdRequestStatus inmobiadrequeststatus)
    {
        super.onAdLoadFailed(inmobiinterstitial, inmobiadrequeststatus);
        owner.ready = false;
        owner.loading = false;
        // NO_FILL is reported through onAdNoFound. Every other status code becomes onAdError with
        // text of the form "<SDK message> Code: <code name>".
        InMobiAdRequestStatus.StatusCode statusCode = inmobiadrequeststatus.getStatusCode();
        if(statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL)
        {
            owner.adsListener.onAdNoFound(owner.adData);
            return;
        } else
        {
            owner.adsListener.onAdError(owner.adData, (new StringBuilder()).append(inmobiadrequeststatus.getMessage()).append(" Code: ").append(statusCode).toString(), null);
            return;
        }
    }

    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial, AdMetaInfo adMetaInfo)
    {
        super.onAdLoadSucceeded(inMobiInterstitial, adMetaInfo);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdLoadSucceeded");
        }
        // ready is set before the listener call, so isReady already returns true inside
        // onAdLoadSucceeded.
        owner.ready = true;
        owner.loading = false;
        owner.adsListener.onAdLoadSucceeded(owner.adData);
    }

    /**
     * Only logged; the flags change in onAdDisplayed or onAdDisplayFailed, not here.
     */
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial)
    {
        super.onAdWillDisplay(inMobiInterstitial);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onAdWillDisplay");
        }
    }

    public void onRequestPayloadCreated(byte[] abyte0)
    {
        super.onRequestPayloadCreated(abyte0);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onRequestPayloadCreated");
        }
    }

    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onRequestPayloadCreationFailed");
        }
    }

    /**
     * Reward events are not passed on, so this listener never reports onRewarded.
     */
    public void onRewardsUnlocked(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map)
    {
        super.onRewardsUnlocked(inMobiInterstitial, map);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onRewardsUnlocked");
        }
    }

    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial)
    {
        super.onUserLeftApplication(inMobiInterstitial);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBiAdInterstitial onUserLeftApplication");
        }
    }
}
