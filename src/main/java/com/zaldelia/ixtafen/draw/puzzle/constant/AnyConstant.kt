/*
 * Collects animation asset paths, most paired with an image folder of the same base name, plus two
 * integer constants and a pixel limit.
 */
package com.zaldelia.ixtafen.draw.puzzle.constant

import com.zaldelia.utils.ScreenUtils

object AnyConstant {
    const val JSON_ANIM_HOME_1 = "anim/home_1.json"
    const val JSON_ANIM_HOME_1_DIR = "anim/home_1_images"
    const val JSON_ANIM_HOME_2 = "anim/home_2.json"
    const val JSON_ANIM_HOME_2_DIR = "anim/home_2_images"
    const val JSON_ANIM_HOME_3 = "anim/home_3.json"
    const val JSON_ANIM_HOME_3_DIR = "anim/home_3_images"
    const val JSON_ANIM_LOGO = "anim/logo.json"
    const val JSON_ANIM_LOADING = "anim/loading.json"
    const val JSON_ANIM_GOLD = "anim/complete_pop.json"
    const val JSON_ANIM_GOLD_DIR = "anim/complete_pop_images"

    const val JSON_ANIM_LOCK_DEFAULT = "anim/lock_ordinary.json"
    const val JSON_ANIM_LOCK_DIFF = "anim/lock_difficult.json"

    const val JSON_ANIM_SCALE = "anim/tut_scale.json"
    const val JSON_ANIM_CLICK = "anim/tut_click.json"

    const val FOCUS_ROL = 15
    const val SCALE_ROL = 10

    /**
     * This is a val, not a const, because ScreenUtils computes it at runtime when the object is
     * first used. It holds 2000 dp converted to pixels, as a Double.
     */
    val MAX_BLOCK_SIZE = ScreenUtils.dip2px(2000f).toDouble()
}
