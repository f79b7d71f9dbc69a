/*
 * Logs analytics events through FirebaseAnalytics, but only when Config.APP_DEBUG is false; in
 * debug builds both methods do nothing. Each call fetches the analytics instance, fills a fresh
 * Bundle with one string parameter, and logs it under a computed or fixed event name.
 */
package com.zaldelia.ixtafen.draw.puzzle.constant

import android.content.Context
import android.os.Bundle
import com.zaldelia.ixtafen.draw.puzzle.config.Config
import com.google.firebase.analytics.FirebaseAnalytics

object Firebase {


    private fun getLevelTypeKey(levelType: Int): String {
        // Any type besides 1 and 2, including 4, is logged under the same third key.
        return when (levelType) {
            1 -> "level_type_01"
            2 -> "level_type_02"
            else -> "level_type_03"
        }
    }

    /**
     * Firebase gameover
     * @param levelType 当前玩法类型
     * @param curLevel 当前关卡
     */
    fun gameOver(context: Context, levelType: Int, curLevel: Int) {
        if (!Config.APP_DEBUG) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            // Integer division buckets levels in fifties. Level 49 gives level_group_1, level 50
            // gives level_group_2, and level 0 gives level_group_1.
            val key = "level_group_${curLevel / 50 + 1}"
            val value = "level_$curLevel"
            bundle.putString(key, value)
            firebaseAnalytics.logEvent(getLevelTypeKey(levelType), bundle)
        }
    }


    fun setAge(context: Context, age: Int) {
        if (!Config.APP_DEBUG) {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(context)
            val bundle = Bundle()
            // Branches are checked in order, and anything outside 0..64 falls to the last one.
            // That includes negative ages, so age -1 is logged as age_65+, the same as age 70.
            when {
                age in 0..2 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_0-2")
                age in 3..7 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_3-7")
                age in 8..12 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_8-12")
                age in 13..18 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_13-18")
                age in 19..24 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_19-24")
                age in 25..34 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_25-34")
                age in 35..44 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_35-44")
                age in 45..54 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_45-54")
                age in 55..64 -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_55-64")
                else -> bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "age_65+")
            }
            firebaseAnalytics.logEvent("setAge", bundle)
        }
    }
}
