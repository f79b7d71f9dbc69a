package com.zaldelia.ixtafen.draw.puzzle.model

/**
 * type takes one of the SUB_TYPE constants; price is kept as a display string.
 */
class SubItemBean(
    val type: Int,              //订阅的类型
    var price: String,          //付费价格
    val countGold: Int,         //总共获得的金币值
    val curGold: Int,           //价格对应的金币
    val onceGold: Int          //现在即刻获得的金币
) {

    companion object {
        //周
        const val SUB_TYPE_WEEKLY = 1
        //月
        const val SUB_TYPE_MONTHLY = 2
        //年
        const val SUB_TYPE_YEARLY = 3
        //去广告
        const val SUB_TYPE_REMOVE_AD = 4
    }


}
