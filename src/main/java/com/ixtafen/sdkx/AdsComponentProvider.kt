package com.ixtafen.sdkx

/**
 * Returns a fresh empty component on each call while nothing is registered, so callers need no
 * null check.
 */
object AdsComponentProvider : () -> AdsComponent {
    // Falls back to a no-op component when none has been registered
    override fun invoke(): AdsComponent = adsComponent ?: object : AdsComponent {}
}
