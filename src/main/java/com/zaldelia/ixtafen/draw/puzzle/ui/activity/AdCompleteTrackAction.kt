/*
 * Sends a fixed Adjust event through sdkX when an ad result is COMPLETE; every other result does
 * nothing.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.ixtafen.sdkx.AdResult
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.sdkX

internal object AdCompleteTrackAction: (AdResult) -> Unit{
    override fun invoke(it: AdResult) {
        if (it === AdResult.COMPLETE) {
            sdkX.trackEvent(EventEndPoint.ADJUST, "creute", null)
        }
    }
}
