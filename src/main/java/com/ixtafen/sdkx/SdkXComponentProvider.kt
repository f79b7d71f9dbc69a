package com.ixtafen.sdkx

/**
 * Returns a fresh empty component on each call while nothing is registered, so callers need no
 * null check.
 */
object SdkXComponentProvider : () -> SdkXComponent {
    // Falls back to a no-op component when none has been registered
    override fun invoke(): SdkXComponent = sdkXComponent ?: object : SdkXComponent {}
}
