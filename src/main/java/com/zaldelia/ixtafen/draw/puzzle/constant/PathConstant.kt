/*
 * Gathers asset paths and links for the policy and terms pages, tutorial images and background
 * music. It also exposes two helpers that build config file paths through
 * EWPathUtil.getGameConfigFilePath.
 */
package com.zaldelia.ixtafen.draw.puzzle.constant

import android.content.Context
import com.zaldelia.ixtafen.draw.puzzle.util.EWPathUtil

object PathConstant {

    const val PATH_POLICY = "file:///android_asset/policy_html/privacypolicy.html"
    const val PATH_SERVICE = "file:///android_asset/policy_html/termsofservice.html"

    const val URL_POLICY = "https://www.publisher.example/en/privacy"
    const val URL_SERVICE = "https://www.publisher.example/en/terms"

    const val TUT_IMG_ASSET_PATH_2 = "data/tut/tutorial_4.png"
    const val TUT_IMG_ASSET_PATH_3 = "data/tut/tutorial_5.png"

    const val MUSIC_DEFAULT_EASY_PATH = "adorn/music/music_easy.mp3"
    const val MUSIC_DEFAULT_MIDDLE_PATH = "adorn/music/music_middle.mp3"
    const val MUSIC_DEFAULT_HIGH_PATH = "adorn/music/music_high.mp3"
    const val MUSIC_DEFAULT_TROUBLE_PATH = "adorn/music/music_trouble.mp3"

    /**
     * The file name is fixed here. Passing the same name to getGameArgPath passes the same
     * arguments to the same helper.
     */
    fun getLocalVersionPath(context: Context): String =
        EWPathUtil.getGameConfigFilePath(context, "online_version.config")

    fun getGameArgPath(context: Context, fileName: String): String =
        EWPathUtil.getGameConfigFilePath(context, fileName)

}
