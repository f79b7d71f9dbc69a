/*
 * Declares the ad-related values stored in the "ad_config" preferences file, each read and written
 * through SPValue. The subscription SKU is typed as a nullable String with an empty default, and
 * setApplication only keeps the application in the companion.
 */
package com.zaldelia.ixtafen.draw.puzzle.config

import com.zaldelia.ixtafen.draw.puzzle.MainApplication

/**
 * Purchases and subscription state that turn ads off (SharedPreferences "ad_config").
 */
class AdConfig {
    companion object {
        private const val FILE = "ad_config"

        val IS_SUBSCRIBE = SPValue(FILE, "is_subscribe", false)
        val IS_USE_SUB = SPValue(FILE, "is_use_sub", false)
        val GAME_BUG_IN_APP_REMOVE_BANNER_AD = SPValue(FILE, "in_app_remove_ad", false)
        val GET_CURRENT_SUB_SKU_ID = SPValue<String?>(FILE, "current_sub_sku_id", "")

        private var application: MainApplication? = null

        fun setApplication(app: MainApplication) {
            application = app
        }
    }
}
