package com.ixtafen.sdkx

/** The registered implementations; null until the program registers them at start. */
var sdkXComponent: SdkXComponent? = null
var adsComponent: AdsComponent? = null

val sdkX: SdkXComponent
    /**
     * Each read builds a new SdkXComponentProvider.
     */
    @JvmName("sdkX") get() = SdkXComponentProvider()

val ads: AdsComponent
    @JvmName("ads") get() = AdsComponentProvider()

/**
 * Same as sdkX, for callers that want a function.
 */
fun getSdkX(): SdkXComponent = SdkXComponentProvider()

fun getAds(): AdsComponent = AdsComponentProvider()

/** Where an event or a user property goes. */
enum class EventEndPoint { ADJUST, FIREBASE, UMENG, YF }

/** The steps that [SdkXComponent.launchFlow] can run, in the order given. */
enum class LaunchAction { CHECK_PERMISSIONS, SHOW_POLICY, LOGIN, CHECK_REAL_NAME, CHECK_GAME_TIME }

/** A purchase handed to [SdkXComponent.verifyPurchase]. */
class Purchase(
    val type: Type,
    val skuId: String,
    val price: String,
    val priceMicros: Long,
    val currencyCode: String,
    val orderId: String,
    val purchaseToken: String,
    val purchaseTime: Long
) {
    /**
     * INAPP is a one-time product, SUBS a subscription.
     */
    enum class Type { INAPP, SUBS }
}
