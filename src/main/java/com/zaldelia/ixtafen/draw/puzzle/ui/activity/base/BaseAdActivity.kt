/*
 * Base for ad-showing activities that ties the shared AdHolder ad manager to each activity's
 * lifecycle: resume and reload on resume, pause on pause.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity.base

import com.zaldelia.ixtafen.draw.puzzle.ad.AdHolder
import com.zaldelia.lib.ad.ui.EWBaseAdActivity

abstract class BaseAdActivity: EWBaseAdActivity() {

    override fun onResume() {
        super.onResume()
        AdHolder.adManager.resume()
        AdHolder.adManager.loadAd()
    }

    override fun onPause() {
        super.onPause()
        AdHolder.adManager.pause()
    }
}
