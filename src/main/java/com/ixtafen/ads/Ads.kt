/*
 * Holds one interstitial, one rewarded ad and at most one banner view as shared singleton state,
 * used by init, showAd and the MAX listeners. A show stores its caller's callback in
 * interstitialShowing or videoCallback, and that field is also the busy flag. While it is set,
 * another show of that kind fails at once and readyOrLoad starts no load. On hide or display
 * failure the listeners clear the field, answer the caller, report to the AdListener and reload,
 * so each loaded ad is shown once. init must run with an activity first; until then hasAd is false
 * for interstitials and videos.
 */
package com.ixtafen.ads

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.MaxReward
import com.applovin.mediation.MaxRewardedAdListener
import com.applovin.mediation.ads.MaxAdView
import com.applovin.mediation.ads.MaxInterstitialAd
import com.applovin.mediation.ads.MaxRewardedAd
import com.ixtafen.lib.ad.IxtafenAd
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.AdsComponent

/**
 * The ads of the app, shown through AppLovin MAX, which SdkX sets up: interstitial (also shown as
 * the launch splash), rewarded video and a banner at the bottom of the current screen. Ad unit ids
 * are the sdkX_interstitialId, sdkX_videoId and sdkX_bannerId strings.
 */
object Ads : AdsComponent {

    /** True until SdkX's first launch flow has finished. */
    @Volatile
    var isFirstLaunch = true

    private var listener: AdListener? = null
    private var interstitial: MaxInterstitialAd? = null
    private var rewarded: MaxRewardedAd? = null
    private var banner: MaxAdView? = null

    /** What the interstitial on screen is shown as (INTERSTITIAL or SPLASH) and who hears how it ends. */
    private var interstitialShowing: Pair<AdType, (AdResult) -> Unit>? = null
    private var videoCallback: ((AdResult) -> Unit)? = null
    private var videoRewarded = false

    /** Creates and loads the full-screen ads once AppLovin is ready. */
    fun init(activity: Activity) {
        // The null checks let init run again without replacing ads or listeners. A blank id leaves
        // the ad null, so hasAd stays false for it.
        if (interstitial == null) {
            getSdkXString("sdkX_interstitialId").takeIf { it.isValid() }?.let {
                interstitial = MaxInterstitialAd(it, activity).apply {
                    setListener(interstitialListener)
                    loadAd()
                }
            }
        }
        if (rewarded == null) {
            getSdkXString("sdkX_videoId").takeIf { it.isValid() }?.let {
                rewarded = MaxRewardedAd.getInstance(it, activity).apply {
                    setListener(rewardedListener)
                    loadAd()
                }
            }
        }
    }

    /** Shows a loaded interstitial as the splash: at launch, or otherwise once the first launch is over. */
    fun showSplashIfAvailable(isLaunch: Boolean) {
        // At launch a ready interstitial shows at once; later calls show it only after
        // isFirstLaunch has turned false. The empty callback means no one waits for the result.
        if (isLaunch || !isFirstLaunch) {
            if (interstitial?.isReady == true) showInterstitial(AdType.SPLASH) {}
        }
    }

    override val bannerHeight: Int
        get() {
            // The banner's context comes first, then the current activity. getCurrentActivity
            // throws when there is none, and runCatching turns that into a height of 0.
            val resources = (banner?.context ?: runCatching { getCurrentActivity() }.getOrNull())?.resources
                ?: return 0
            val tablet = resources.configuration.smallestScreenWidthDp >= 600
            // Screens 600dp or more at their narrowest count as tablets and get 90dp, others 50dp;
            // at density 2.75 that is 137 pixels (137.5 truncated).
            return ((if (tablet) 90 else 50) * resources.displayMetrics.density).toInt()
        }

    override fun setAdListener(listener: AdListener) {
        this.listener = listener
    }

    override fun hasAd(type: AdType): Boolean = when (type) {
        // Asking also starts a load when the ad is neither ready nor showing, so hasAd is how a
        // failed load gets retried.
        AdType.INTERSTITIAL, AdType.SPLASH -> interstitial.readyOrLoad()
        AdType.VIDEO -> rewarded.readyOrLoad()
        // The banner only needs its id here; it loads when shown.
        AdType.BANNER -> getSdkXString("sdkX_bannerId").isValid()
    }

    override fun showAd(type: AdType, callback: (AdResult) -> Unit) {
        when (type) {
            AdType.BANNER -> showBanner(callback)
            AdType.INTERSTITIAL -> {
                // When consumeSkipInterstitial returns true the caller gets FAILED and no ad
                // appears.
                if (IxtafenAd.consumeSkipInterstitial()) callback(AdResult.FAILED)
                else showInterstitial(type, callback)
            }
            AdType.SPLASH -> showInterstitial(type, callback)
            AdType.VIDEO -> {
                val ad = rewarded
                // A video already on screen makes a second request fail instead of replacing the
                // first caller's callback.
                if (ad == null || !ad.isReady || videoCallback != null) {
                    ad.readyOrLoad()
                    callback(AdResult.FAILED)
                    return
                }
                videoCallback = callback
                // Cleared so a reward from an earlier video cannot turn this one into REWARD.
                videoRewarded = false
                ad.showAd()
            }
        }
    }

    override fun hideBanner() {
        banner?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            it.destroy()
        }
        // Set to null even when there was no banner, so showBanner always builds a new view
        // afterwards.
        banner = null
    }

    private fun showInterstitial(type: AdType, callback: (AdResult) -> Unit) {
        val ad = interstitial
        if (ad == null || !ad.isReady || interstitialShowing != null) {
            ad.readyOrLoad()
            callback(AdResult.FAILED)
            return
        }
        // Stored before showAd, so onAdDisplayed already knows whether this is a SPLASH or an
        // INTERSTITIAL.
        interstitialShowing = type to callback
        ad.showAd()
    }

    /** Adds a banner at the bottom of the current screen, in the room the screen keeps for it. */
    private fun showBanner(callback: (AdResult) -> Unit) {
        val id = getSdkXString("sdkX_bannerId")
        val activity = runCatching { getCurrentActivity() }.getOrNull()
        // The callback only ever hears FAILED. A banner that is placed gets no answer here, and
        // its load reaches the AdListener instead.
        if (!id.isValid() || activity == null) {
            callback(AdResult.FAILED)
            return
        }
        // The same activity already has the banner, so nothing is rebuilt; one on another activity
        // is removed first, so only one banner exists.
        if (banner?.context === activity) return
        hideBanner()
        banner = MaxAdView(id, activity).apply {
            setListener(bannerListener)
            // bannerHeight is read here while banner is still null, so its resources come from the
            // current activity. The view sits over the bottom of the content frame.
            activity.findViewById<ViewGroup>(android.R.id.content).addView(this,
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM))
            loadAd()
        }
    }

    private fun MaxInterstitialAd?.readyOrLoad(): Boolean {
        if (this == null) return false
        // No load is started while the ad is on screen.
        if (!isReady && interstitialShowing == null) loadAd()
        return isReady
    }

    private fun MaxRewardedAd?.readyOrLoad(): Boolean {
        if (this == null) return false
        if (!isReady && videoCallback == null) loadAd()
        return isReady
    }

    private val interstitialListener = object : MaxAdListener {
        private fun type() = interstitialShowing?.first ?: AdType.INTERSTITIAL

        override fun onAdLoaded(ad: MaxAd) {
            // A load is always reported as INTERSTITIAL, even if the ad later shows as the splash.
            listener?.onAdLoaded(Ad(AdType.INTERSTITIAL))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdShown(Ad(type()))
        }

        override fun onAdHidden(ad: MaxAd) {
            val showing = interstitialShowing
            // Cleared before the callback runs, so a callback that shows another interstitial is
            // not refused as busy.
            interstitialShowing = null
            listener?.onAdClosed(Ad(showing?.first ?: AdType.INTERSTITIAL))
            showing?.second?.invoke(AdResult.COMPLETE)
            // Reloads so the next request can find a ready ad.
            interstitial?.loadAd()
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked(Ad(type()))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            // Only logged; the next hasAd or refused show starts the load again.
            logw("interstitial load failed: ${error.code} ${error.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            // The waiting caller gets FAILED, and the AdListener hears no close because nothing
            // was shown.
            val showing = interstitialShowing
            interstitialShowing = null
            showing?.second?.invoke(AdResult.FAILED)
            interstitial?.loadAd()
        }
    }

    private val rewardedListener = object : MaxRewardedAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            listener?.onAdLoaded(Ad(AdType.VIDEO))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdShown(Ad(AdType.VIDEO))
        }

        override fun onUserRewarded(ad: MaxAd, reward: MaxReward) {
            // onAdHidden reads this flag when the video closes.
            videoRewarded = true
            listener?.onAdRewarded(Ad(AdType.VIDEO))
        }

        /** A video watched to its end reports REWARD, one closed before that COMPLETE. */
        override fun onAdHidden(ad: MaxAd) {
            val callback = videoCallback
            videoCallback = null
            listener?.onAdClosed(Ad(AdType.VIDEO))
            callback?.invoke(if (videoRewarded) AdResult.REWARD else AdResult.COMPLETE)
            // As with the interstitial, the callback field is cleared before the caller is
            // answered, and a new video is loaded for next time.
            rewarded?.loadAd()
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked(Ad(AdType.VIDEO))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logw("video load failed: ${error.code} ${error.message}")
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            val callback = videoCallback
            videoCallback = null
            // The caller gets FAILED, and the next video starts loading.
            callback?.invoke(AdResult.FAILED)
            rewarded?.loadAd()
        }
    }

    /**
     * Banner events are only forwarded to the AdListener; no banner callback waits on them.
     */
    private val bannerListener = object : MaxAdViewAdListener {
        override fun onAdLoaded(ad: MaxAd) {
            listener?.onAdLoaded(Ad(AdType.BANNER))
        }

        override fun onAdDisplayed(ad: MaxAd) {
            listener?.onAdShown(Ad(AdType.BANNER))
        }

        override fun onAdHidden(ad: MaxAd) {
            listener?.onAdClosed(Ad(AdType.BANNER))
        }

        override fun onAdClicked(ad: MaxAd) {
            listener?.onAdClicked(Ad(AdType.BANNER))
        }

        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            logw("banner load failed: ${error.code} ${error.message}")
        }

        // Banner display failures are ignored.
        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) = Unit
    }
}
