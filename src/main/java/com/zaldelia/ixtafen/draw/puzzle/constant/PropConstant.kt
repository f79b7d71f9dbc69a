/*
 * Holds numeric values for props, gold exchange, rewards and purchases, often as _1/_2 pairs.
 * getSubGetProp builds the subscription item list.
 */
package com.zaldelia.ixtafen.draw.puzzle.constant

import com.zaldelia.ixtafen.draw.puzzle.model.SubItemBean

object PropConstant {

    /**增加加时道具的时间**/
    const val ADD_PROP_TIME_COUNT = 30000L
    /**激励视频加时**/
    const val ADD_REWARDEDR_TIME_COUNT = 3000L
    /**减少减时道具的时间**/
    const val SUBTRACT_TIME_COUNT = 3000L
    /**金色价值**/
    const val SUPER_GOLD_VALUE = 1800
    /**魔法枪缓存数量修改**/
    const val MAGIC_GUN_1 = 10
    /**
     * In each _1/_2 pair the first value is the larger one, e.g. 10 and 1 here, matched by 4000
     * and 500 gold below.
     */
    const val MAGIC_GUN_2 = 1
    /**魔法棒缓存数量修改**/
    const val MAGIC_WAND_1 = 10
    const val MAGIC_WAND_2 = 1
    /**加步道具增加的数量**/
    const val ADD_STEP_COUNT = 3
    /**加时道具增加的数量**/
    const val TIME_CHARGED_1 = 10
    const val TIME_CHARGED_2 = 1
    /**加步道具可以兑换的金币**/
    const val STEP_CHARGED_GOLD_1 = 1600
    const val STEP_CHARGED_GOLD_2 = 200
    /**魔法枪可以兑换的金币**/
    const val MAGIC_GUN_GOLD_1 = 4000
    const val MAGIC_GUN_GOLD_2 = 500
    /**魔法棒可以兑换的金币**/
    const val MAGIC_WAND_GOLD_1 = 800
    const val MAGIC_WAND_GOLD_2 = 100
    /**激励视频获得金币**/
    const val GIVE_GOLD_VIDEO = 50
    const val GIVE_GOLD_VIDEO_MAX = 5
    /**加时道具可以兑换的金币**/
    const val INAPP_GOLD_1 = 1000
    const val INAPP_GOLD_2 = 2750
    const val INAPP_GOLD_3 = 6000
    /**订阅服务可以兑换的金币**/
    const val INAPP_SUB_GIVE_GOLD_1 = 2500
    const val INAPP_SUB_GIVE_GOLD_2 = 5000
    const val INAPP_SUB_GIVE_GOLD_3 = 8000
    /**限时超值礼包
     * 加时x3 加步x3
     * 魔法杖x3 魔法枪x3
     */
    const val SUPER_TIME_CHARGED = 3
    const val SUPER_MAGIC_GUN = 3
    const val SUPER_MAGIC_WAND = 3

    /**
     * Builds a new three-item list on every call. The 2500 and 5000 values repeat
     * INAPP_SUB_GIVE_GOLD_1 and _2 as literals, so changing those constants does not change this
     * list.
     */
    fun getSubGetProp() = listOf(
        SubItemBean(1, "", 4200, 2500, 200),
        SubItemBean(2, "", 12000, 5000, 300),
        SubItemBean(4, "", 0, 0, 0)
    )

}
