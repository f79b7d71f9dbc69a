/*
 * Wraps an InMobi interstitial as the SDK's video adapter. loadAd derives a numeric placement id
 * from the ad id, creates an InMobiInterstitial bound to the shared eventListener and starts
 * loading it. The callbacks set the inherited ready and loading flags and forward load results,
 * display, display failure, close, click and reward events to adsListener. show plays the ad only
 * after a successful load and clears ready first, so one loaded ad is shown once.
 */
package com.ew.sdk.nads.ad.inmobi;

import com.ew.sdk.ads.model.AdBase;
import com.ew.sdk.nads.ad.VideoAdAdapter;
import com.fineboost.core.plugin.ContextHolder;
import com.fineboost.utils.LogUtils;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.inmobi.ads.listeners.InterstitialAdEventListener;

import java.util.Map;

public class InMoBiAdVideo extends VideoAdAdapter {

    private final String tag = "InMoBiAdVideo";
    private InMobiInterstitial interstitial;
    private String placementId;

    /**
     * Created once per adapter and passed to each new interstitial, so every load reports through
     * the same handlers and the same adData field.
     */
    private InterstitialAdEventListener eventListener = new InterstitialAdEventListener() {
        @Override
        public void onAdFetchFailed(final InMobiInterstitial interstitial, final InMobiAdRequestStatus status) {
            super.onAdFetchFailed(interstitial, status);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdFetchFailed");
            }
        }

        @Override
        public void onAdWillDisplay(final InMobiInterstitial interstitial) {
            super.onAdWillDisplay(interstitial);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdWillDisplay");
            }
        }

        @Override
        public void onAdDisplayed(final InMobiInterstitial interstitial, final AdMetaInfo info) {
            super.onAdDisplayed(interstitial, info);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdDisplayed");
            }
            // A displayed ad clears both flags; a new loadAd is needed before show will play
            // again.
            loading = false;
            ready = false;
            adsListener.onAdShow(adData);
        }

        @Override
        public void onAdDisplayFailed(final InMobiInterstitial interstitial) {
            super.onAdDisplayFailed(interstitial);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdDisplayFailed");
            }
            // A failed display also clears both flags and is reported as an error with no
            // exception.
            loading = false;
            ready = false;
            adsListener.onAdError(adData, "InMoBiAdVideo,error:  on Ad  Show Failed!", null);
        }

        @Override
        public void onAdDismissed(final InMobiInterstitial interstitial) {
            super.onAdDismissed(interstitial);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdDismissed");
            }
            adsListener.onAdClosed(adData);
        }

        @Override
        public void onUserLeftApplication(final InMobiInterstitial interstitial) {
            super.onUserLeftApplication(interstitial);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onUserLeftApplication");
            }
        }

        // Unlocked rewards are forwarded as a single rewarded event; the reward map itself is not
        // read.
        @Override
        public void onRewardsUnlocked(final InMobiInterstitial interstitial, final Map<Object, Object> rewardsMap) {
            super.onRewardsUnlocked(interstitial, rewardsMap);
            adsListener.onRewarded(adData);
        }

        @Override
        public void onAdFetchSuccessful(final InMobiInterstitial interstitial, final AdMetaInfo info) {
            super.onAdFetchSuccessful(interstitial, info);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdFetchSuccessful");
            }
        }

        @Override
        public void onAdLoadSucceeded(final InMobiInterstitial interstitial, final AdMetaInfo info) {
            super.onAdLoadSucceeded(interstitial, info);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onAdLoadSucceeded");
            }
            ready = true;
            loading = false;
            adsListener.onAdLoadSucceeded(adData);
        }

        @Override
        public void onAdLoadFailed(final InMobiInterstitial interstitial, final InMobiAdRequestStatus status) {
            super.onAdLoadFailed(interstitial, status);
            ready = false;
            loading = false;
            // NO_FILL is reported as no ad found; any other status is reported as an error
            // carrying the SDK message and the status code.
            InMobiAdRequestStatus.StatusCode code = status.getStatusCode();
            if (code == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                adsListener.onAdNoFound(adData);
            } else {
                adsListener.onAdError(adData, status.getMessage() + " Code: " + code, null);
            }
        }

        @Override
        public void onAdClicked(final InMobiInterstitial interstitial, final Map<Object, Object> map) {
            super.onAdClicked(interstitial, map);
            adsListener.onAdClicked(adData);
        }

        @Override
        public void onRequestPayloadCreated(final byte[] payload) {
            super.onRequestPayloadCreated(payload);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onRequestPayloadCreated");
            }
        }

        @Override
        public void onRequestPayloadCreationFailed(final InMobiAdRequestStatus status) {
            super.onRequestPayloadCreationFailed(status);
            if (LogUtils.isDebug()) {
                LogUtils.debug("InMoBiAdVideo onRequestPayloadCreationFailed");
            }
        }
    };

    @Override
    public void loadAd() {
        try {

            // With no context, no new interstitial is made, so any instance from an earlier load
            // is loaded again below.
            if (ContextHolder.context != null) {
                // the placement id follows the first underscore of the ad id
                String[] strings = ((AdBase) adData).adId.split("_");
                if (strings.length >= 1) {
                    placementId = strings[1];
                }

                long long_id = Long.parseLong(placementId);
                interstitial = new InMobiInterstitial(ContextHolder.context, long_id, eventListener);
            }

            // Start-load is reported before the null check, so it fires even when no interstitial
            // exists.
            adsListener.onAdStartLoad(adData);
            if (interstitial != null) {
                loading = true;
                interstitial.load();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdVideo start load,error", e);
        }
    }

    @Override
    public void show(String page) {
        try {
            // Does nothing unless a load has succeeded, so calling show early is silently ignored.
            if (ready && interstitial != null) {
                ((AdBase) adData).page = page;
                // ready is cleared before show(), so a repeated call cannot play the same ad
                // twice.
                ready = false;
                interstitial.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            adsListener.onAdError(adData, "InMoBiAdVideo show video error", e);
        }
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
