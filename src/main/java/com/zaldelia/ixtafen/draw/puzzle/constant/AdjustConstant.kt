/*
 * Holds event tokens and sends them with SdkX.trackEvent to the ADJUST endpoint, always with null
 * params. adjustGameOver routes by level type to one of three per-type methods. Each of these
 * fires a fixed token for milestone levels, and otherwise fires a token only when the level equals
 * the stored level count for that type. Each reward method sends two events: its own token plus
 * the shared REWARDE_ALL token.
 */
package com.zaldelia.ixtafen.draw.puzzle.constant

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.ads.SdkX
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig

object AdjustConstant {
    //广告
    const val INTERSTITIAL_COUNT = "creute"

    const val CLICK_NATIVE_AD = "f498xj"
    /**
     * These reward tokens are private and reachable only through the adjustRewarde methods below.
     */
    private const val REWARDE_GOLD = "a4pstp"
    private const val REWARDE_DOUBLE_GOLD = "oj3c3r"
    private const val REWARDE_IMG = "xggy2d"
    private const val REWARDE_ALL = "rp1g1p"

    const val CLICK_GO_PLAY = "nimjnz"
    const val CLICK_HELP = "wk5bif"
    const val CLICK_CLOSE_MUSIC = "docj8d"

    //内购
    const val INAPP_ONE = "795tf4"
    const val INAPP_TWO = "yl6rbq"
    const val INAPP_THREE = "txt07n"
    const val INAPP_REMOVE_AD = "4wqodq"
    const val GOOD_RATE = "o5cvkd"
    const val BUY_GUN_ONE = "9ockck"
    const val BUY_GUN_TEN = "gaqliu"
    const val BUY_WAND_ONE = "j0jre0"
    const val BUY_WAND_TEN = "3ua7m8"
    const val BUY_STEP_ONE = "g9dd42"
    const val BUY_STEP_TEN = "rzaftx"
    const val SUB_WEEK = "37gm3p"
    const val SUB_MONTH = "xgu10z"
    const val SUPPER_PROP = "vxggmx"

    /**
     * Adjust gameover
     * @param levelType 当前玩法类型
     * @param curLevel 当前关卡
     */
    fun adjustGameOver(levelType: Int, curLevel: Int) {
        // Level types other than 1, 2 and 4, such as 3, send no event at all.
        when (levelType) {
            1 -> adjustEasy(levelType, curLevel)
            2 -> adjustGeneral(levelType, curLevel)
            4 -> adjustDiff(levelType, curLevel)
        }
    }

    private fun adjustEasy(levelType: Int, curLevel: Int) {
        // Level 20 is a milestone only here. For types 2 and 4, level 20 goes to the else branch
        // like any other level.
        when (curLevel) {
            1 -> SdkX.trackEvent(EventEndPoint.ADJUST, "4fremi", null)
            5 -> SdkX.trackEvent(EventEndPoint.ADJUST, "vbntbd", null)
            10 -> SdkX.trackEvent(EventEndPoint.ADJUST, "ouyral", null)
            20-> SdkX.trackEvent(EventEndPoint.ADJUST, "ips3nj", null)
            50 -> SdkX.trackEvent(EventEndPoint.ADJUST, "gde1k8", null)
            else -> {
                // The level-count check runs only for non-milestone levels. If the stored count is
                // 50, finishing level 50 sends the milestone token, not this one.
                if (SPConfig.getGameLevelCount(levelType) == curLevel) {
                    SdkX.trackEvent(EventEndPoint.ADJUST, "z9ziib", null)
                }
            }
        }
    }

    private fun adjustGeneral(levelType: Int, curLevel: Int) {
        when (curLevel) {
            1 -> SdkX.trackEvent(EventEndPoint.ADJUST, "8kd5un", null)
            5 -> SdkX.trackEvent(EventEndPoint.ADJUST, "eoox6t", null)
            10 -> SdkX.trackEvent(EventEndPoint.ADJUST, "8pryzk", null)
            50 -> SdkX.trackEvent(EventEndPoint.ADJUST, "h0fvrx", null)
            else -> {
                if (SPConfig.getGameLevelCount(levelType) == curLevel) {
                    SdkX.trackEvent(EventEndPoint.ADJUST, "y6rhkl", null)
                }
            }
        }
    }

    private fun adjustDiff(levelType: Int, curLevel: Int) {
        when (curLevel) {
            1 -> SdkX.trackEvent(EventEndPoint.ADJUST, "5f9fb5", null)
            5 -> SdkX.trackEvent(EventEndPoint.ADJUST, "n14fm1", null)
            10 -> SdkX.trackEvent(EventEndPoint.ADJUST, "s7kfe5", null)
            50 -> SdkX.trackEvent(EventEndPoint.ADJUST, "o1uxts", null)
            else -> {
                if (SPConfig.getGameLevelCount(levelType) == curLevel) {
                    SdkX.trackEvent(EventEndPoint.ADJUST, "u8xedo", null)
                }
            }
        }
    }

    fun adjustRewardeGold(){
        // Unlike the other two reward methods, this one sends the shared token before its own.
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_ALL, null)
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_GOLD, null)
    }

    fun adjustRewardeImg(){
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_IMG, null)
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_ALL, null)
    }

    fun adjustRewardeDoubleGold(){
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_DOUBLE_GOLD, null)
        SdkX.trackEvent(EventEndPoint.ADJUST, REWARDE_ALL, null)
    }

}
