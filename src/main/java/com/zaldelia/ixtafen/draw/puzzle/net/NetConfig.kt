/*
 * Builds download URLs for configuration files kept in a Firebase Storage bucket. The folder and
 * file name are joined with %2F, the encoded slash that the object path needs, and alt=media asks
 * for the file body. Each URL passes through HostOverride.apply when it is read.
 */
package com.zaldelia.ixtafen.draw.puzzle.net

import com.zaldelia.utils.HostOverride

object NetConfig {

    private const val HOME_NAME = "sample-bucket"
    private const val URL_HOME = "https://firebasestorage.googleapis.com/v0/b/$HOME_NAME.appspot.com/o/"

    /**
     * 配置文件所在的根目录名
     */
    const val CONFIG_ROOT_NAME = "drawpuzzle"

    /**
     *   版本配置文件的名字
     */
    private const val GAME_VERSION_FILE_NAME_RELEASE = "drawpuzzl_res_version.config"

    val GAME_VERSION_FILE_NAME = GAME_VERSION_FILE_NAME_RELEASE


    /**
     * The URL is fixed once when the object loads, and versionConfigUrl applies the override on
     * every read.
     */
    private val URL_VERSION_CONFIG = "$URL_HOME$CONFIG_ROOT_NAME%2F$GAME_VERSION_FILE_NAME?alt=media"

    val versionConfigUrl: String
        get() {
            return HostOverride.apply(URL_VERSION_CONFIG)
        }

    /**
     * This uses the same pattern as the version URL: "a.json" gives
     * .../o/drawpuzzle%2Fa.json?alt=media before the override.
     */
    fun getGameArgConfigUrl(fileName: String): String {
        return HostOverride.apply("$URL_HOME$CONFIG_ROOT_NAME%2F$fileName?alt=media")
    }

    const val SCORE_URL = "https://leaderboard.example/leaderboard?ak=YOUR_API_KEY"


}
