/*
 * Handles InMobi banner events for an InMoBiAdBanner and passes each one to the
 * BannerAdEventListener base method first. Load success sets the owner's ready flag. Load failure
 * clears it and is reported either as no-fill or as an error. A displayed banner also clears
 * ready, so it no longer counts as a fresh ad. Clicks go to the owner's adsListener. Fetch,
 * dismissal, payload, reward and leave-application events are only logged, and only when LogUtils
 * debug mode is on.
 */
package com.ew.sdk.nads.ad.inmobi;

import com.fineboost.utils.LogUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;
import com.inmobi.ads.listeners.BannerAdEventListener;

import java.util.Map;

class InMoBiAdBanner$1 extends BannerAdEventListener
{

    /**
     * Adapter whose ready, loading, adData and adsListener fields these callbacks share.
     */
    final InMoBiAdBanner owner;

    InMoBiAdBanner$1(InMoBiAdBanner inmobiadbanner)
    {
        owner = inmobiadbanner;
    }

    public void onAdClicked(InMobiBanner inmobibanner, Map<Object, Object> map)
    {
        super.onAdClicked(inmobibanner, map);
        owner.adsListener.onAdClicked(owner.adData);
    }

    public void onAdDismissed(InMobiBanner inMobiBanner)
    {
        super.onAdDismissed(inMobiBanner);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onAdDismissed");
        }
    }

    public void onAdDisplayed(InMobiBanner inMobiBanner)
    {
        super.onAdDisplayed(inMobiBanner);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onAdDisplayed");
        }
        // The loaded banner has now been used, so ready stays false until the next successful
        // load.
        owner.ready = false;
        owner.loading = false;
    }

    public void onAdFetchFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        super.onAdFetchFailed(inMobiBanner, inMobiAdRequestStatus);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onAdFetchFailed");
        }
    }

    public void onAdFetchSuccessful(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo)
    {
        super.onAdFetchSuccessful(inMobiBanner, adMetaInfo);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onAdFetchSuccessful");
        }
    }

    public void onAdLoadFailed(InMobiBanner inmobibanner, InMobiAdRequestStatus inmobiadrequeststatus)
    {
        super.onAdLoadFailed(inmobibanner, inmobiadrequeststatus);
        owner.ready = false;
        owner.loading = false;
        // NO_FILL means the request worked but InMobi had no ad, and it goes to onAdNoFound; any
        // other status code is treated as an error.
        InMobiAdRequestStatus.StatusCode statusCode = inmobiadrequeststatus.getStatusCode();
        if(statusCode == InMobiAdRequestStatus.StatusCode.NO_FILL)
        {
            owner.adsListener.onAdNoFound(owner.adData);
            return;
        } else
        {
            // The status code is appended by its enum name, so the text is the SDK message
            // followed by " Code: " and that name; the exception argument is null because there is
            // no Throwable here.
            owner.adsListener.onAdError(owner.adData, (new StringBuilder()).append(inmobiadrequeststatus.getMessage()).append(" Code: ").append(statusCode).toString(), null);
            return;
        }
    }

    public void onAdLoadSucceeded(InMobiBanner inMobiBanner, AdMetaInfo adMetaInfo)
    {
        super.onAdLoadSucceeded(inMobiBanner, adMetaInfo);
        // ready is set before the listener is notified, so a listener that calls isReady inside
        // onAdLoadSucceeded already sees true.
        owner.ready = true;
        owner.loading = false;
        owner.adsListener.onAdLoadSucceeded(owner.adData);
    }

    public void onRequestPayloadCreated(byte[] abyte0)
    {
        super.onRequestPayloadCreated(abyte0);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onRequestPayloadCreated");
        }
    }

    public void onRequestPayloadCreationFailed(InMobiAdRequestStatus inMobiAdRequestStatus)
    {
        super.onRequestPayloadCreationFailed(inMobiAdRequestStatus);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onRequestPayloadCreationFailed");
        }
    }

    public void onRewardsUnlocked(InMobiBanner inMobiBanner, Map<Object, Object> map)
    {
        super.onRewardsUnlocked(inMobiBanner, map);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onRewardsUnlocked");
        }
    }

    public void onUserLeftApplication(InMobiBanner inMobiBanner)
    {
        super.onUserLeftApplication(inMobiBanner);
        if(LogUtils.isDebug())
        {
            LogUtils.log("InMoBi banner onUserLeftApplication");
        }
    }
}
