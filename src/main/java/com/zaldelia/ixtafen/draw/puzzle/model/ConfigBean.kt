/*
 * Mutable bag of per-level tuning values: step and combo settings, combo scoring, difficulty
 * bounds and factor, a length cap, a count cap and a difficulty type. The companion builds preset
 * instances for easy, general and difficult levels, and maps each level type to a storage key
 * string; both lookups switch on ImageBean's LEVEL_TYPE constants. copy pushes this instance's
 * values into another existing one.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class ConfigBean {
    //分级
    var rol = 0

    //名称
    lateinit var name: String
    //套图key
    lateinit var svgKey: String

    var addStep = 2

    var comboTime = 2

    //连击积分 积分=基本分+连击
    var integral = 0.1f

    //连击自增量
    var inCrease = 1

    //难度最小次数
    var diffMin = 6

    //难度最大次数
    var diffMax = 7

    var diffFactory = 0.1f

    var maxLength = 12

    //最大个数限制
    var maxNumber = DEFAULT_MAX_NUMBER

    //难度类型  DIFF_TYPE_01  DIFF_TYPE_02  DIFF_TYPE_03  DIFF_TYPE_04
    var difficultyType = 0

    /**
     * Writes every field except svgKey onto the target, so the target keeps its own svgKey; name
     * must already be set on this instance, or reading the lateinit throws.
     */
    fun copy(configBean: ConfigBean) {
        configBean.rol = rol
        configBean.name = name
        configBean.addStep = addStep
        configBean.comboTime = comboTime
        configBean.integral = integral
        configBean.inCrease = inCrease
        configBean.diffMin = diffMin
        configBean.diffMax = diffMax
        configBean.diffFactory = diffFactory
        configBean.maxLength = maxLength
        configBean.maxNumber = maxNumber
        configBean.difficultyType = difficultyType
    }

    companion object {
        private const val DB_EASY_DEFAULT = "default_easy_draw_puzzle"
        private const val DB_MIDDLE_DEFAULT = "default_middle_draw_puzzle"
        private const val DB_DIFF_DEFAULT = "default_diff_draw_puzzle"
        const val DB_FIRST_DEFAULT = "default_draw_puzzle"
        /**
         * Default for maxNumber on a plain ConfigBean; the easy preset raises it to 1000000000,
         * while the middle and difficult presets cap it at 8 and 6.
         */
        const val DEFAULT_MAX_NUMBER = 1000000

        //难度类型
        const val DIFF_TYPE_01 = 0
        const val DIFF_TYPE_02 = 1
        const val DIFF_TYPE_03 = 2
        const val DIFF_TYPE_04 = 3

        //困难关卡的默认参数
        private val diffArg: ConfigBean get() = ConfigBean().apply {
            // A new object is built on every read of this getter, so callers may change the result
            // without affecting later defaults; all three presets set difficultyType to
            // DIFF_TYPE_01.
            rol = 0
            name = ""
            addStep = 3
            comboTime = 3
            //连击积分 积分=基本分+连击
            integral = 0.8f
            //等级连击
            inCrease = 3
            //难度最小次数
            diffMin = 2
            //难度最大次数
            diffMax = 5
            diffFactory = 0.8f
            maxLength = 12
            //最大个数限制
            maxNumber = 6
            //难度类型
            difficultyType = 0
        }
        //简单关卡的默认参数
        private val easyArg: ConfigBean
            get() = ConfigBean().apply {
                rol = 0
                name = ""
                addStep = 3
                comboTime = 3
                //连击积分 积分=基本分+连击
                integral = 0.1f
                //等级连击
                inCrease = 2
                //难度最小次数
                diffMin = 2
                //难度最大次数
                diffMax = 5
                diffFactory = 0.1f
                maxLength = 12
                //最大个数限制
                maxNumber = 1000000000
                //难度类型
                difficultyType = 0
            }

        //一般关卡的默认参数
        private val middleArg: ConfigBean
            get() = ConfigBean().apply {
                rol = 0
                name = ""
                addStep = 2
                comboTime = 2
                //连击积分 积分=基本分+连击
                integral = 0.5f
                //等级连击
                inCrease = 2
                //难度最小次数
                diffMin = 2
                //难度最大次数
                diffMax = 5
                diffFactory = 0.7f
                maxLength = 12
                //最大个数限制
                maxNumber = 8
                //难度类型
                difficultyType = 0
            }

        /**
         * Unknown level types fall back to the general preset, so levelType 3 yields middleArg
         * values such as maxNumber 8.
         */
        fun getDefaultArg(levelType: Int): ConfigBean {
            return when (levelType) {
                ImageBean.LEVEL_TYPE_EASY -> easyArg
                ImageBean.LEVEL_TYPE_GENERAL -> middleArg
                ImageBean.LEVEL_TYPE_DIFFICULT -> diffArg
                else -> middleArg
            }
        }

        /**
         * Unlike getDefaultArg, an unknown level type maps to DB_FIRST_DEFAULT rather than the
         * general key, so levelType 3 pairs middle values with that key.
         */
        fun getLevelDefaultArgKey(levelType: Int): String {
            return when (levelType) {
                ImageBean.LEVEL_TYPE_EASY -> DB_EASY_DEFAULT
                ImageBean.LEVEL_TYPE_GENERAL -> DB_MIDDLE_DEFAULT
                ImageBean.LEVEL_TYPE_DIFFICULT -> DB_DIFF_DEFAULT
                else -> DB_FIRST_DEFAULT
            }
        }

    }
}
