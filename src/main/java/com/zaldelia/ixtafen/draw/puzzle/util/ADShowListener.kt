/*
 * Callback contract that takes the ad object when an ad is shown.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import com.ixtafen.sdkx.Ad

interface ADShowListener {
    fun onAdShow(adBase: Ad)
}
