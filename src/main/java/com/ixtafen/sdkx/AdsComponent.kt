package com.ixtafen.sdkx

/**
 * The ads part of the SDK as the app layer sees it. Every member has a default body, so the empty
 * component that [AdsComponentProvider] hands out while none is registered shows nothing.
 */
interface AdsComponent {
    /**
     * 0 by default, so no space is kept for a banner.
     */
    val bannerHeight: Int get() = 0

    fun setAdListener(listener: AdListener) = Unit

    /**
     * Default false: no type is ever available from the empty component.
     */
    fun hasAd(type: AdType): Boolean = false

    /** [callback] hears how the ad ended; an ad that can't be shown reports [AdResult.FAILED]. */
    fun showAd(type: AdType, callback: (AdResult) -> Unit = {}) = callback(AdResult.FAILED)

    fun hideBanner() = Unit
}

enum class AdType { BANNER, INTERSTITIAL, VIDEO, SPLASH }

/** COMPLETE: the ad was shown and closed; REWARD: a video was watched to its end. */
enum class AdResult { COMPLETE, REWARD, FAILED }

class Ad(val type: AdType)

interface AdListener {
    fun onAdLoaded(ad: Ad) = Unit
    fun onAdShown(ad: Ad) = Unit
    fun onAdClicked(ad: Ad) = Unit
    fun onAdClosed(ad: Ad) = Unit
    fun onAdRewarded(ad: Ad) = Unit
}
