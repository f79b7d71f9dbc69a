/*
 * Callback contract that AdUtils invokes with every ad that finishes loading.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import com.ixtafen.sdkx.Ad

interface ADLoadSuccessListener {
    fun onAdLoadSuccess(adBase: Ad)
}
