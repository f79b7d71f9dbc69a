/*
 * Names each stored value of the game as an SPValue in the "sp_config" file, and the type of each
 * default fixes how that key is stored. The per-level-type values are built on demand with the
 * type in the key, so level type 2 reads "game_last_level_2". Nothing is cached: every read and
 * write goes to SharedPreferences.
 */
package com.zaldelia.ixtafen.draw.puzzle.config

/**
 * The game's stored settings and progress (SharedPreferences "sp_config").
 */
object SPConfig {
    private const val FILE = "sp_config"

    val GET_USER_ONLY_UUID = SPValue(FILE, "user_only_uuid", "")
    val GET_GAME_ARG_VERSION = SPValue(FILE, "game_arg_version", 0)

    val IS_OPEN_MUSIC = SPValue(FILE, "is_open_music", true)
    val IS_OPEN_SOUND = SPValue(FILE, "is_open_sound", true)
    val IS_OPEN_VIBRATE = SPValue(FILE, "is_open_vibrate", true)

    val IS_UNLOCK_MIDDLE_LEVEL = SPValue(FILE, "is_unlock_middle_level", false)
    val IS_UNLOCK_HIGH_LEVEL = SPValue(FILE, "is_unlock_high_level", false)

    val GET_GOLD_PROP = SPValue(FILE, "gold_prop", 0)
    val GET_MAGIC_WAND_PROP = SPValue(FILE, "magic_wand_prop", 0)
    val GET_MAGIC_GUN_PROP = SPValue(FILE, "magic_gun_prop", 0)
    val GET_TIME_CHARGED_PROP = SPValue(FILE, "time_charged_prop", 0)
    val GET_VIDEO_GOLD_PROP_COUNT = SPValue(FILE, "video_gold_prop_count", 0)
    /**
     * The 0L defaults make these Long keys, and SharedPreferences rejects reading a Long key as an
     * Int.
     */
    val GET_VIDEO_GOLD_PROP_TIME = SPValue(FILE, "video_gold_prop_time", 0L)
    val GET_LAST_GET_PROP_TIME = SPValue(FILE, "last_get_prop_time", 0L)

    /** The tutorial of each part shows before the level after lastLevel == value - 1; 0 once seen. */
    val COURSE_SHOW_BASE = SPValue(FILE, "course_show_base", 1)
    /**
     * Default 3: the wand tutorial shows when lastLevel reaches 2, before level 3. The spray
     * default 5 waits for lastLevel 4.
     */
    val COURSE_SHOW_PROP_WAND = SPValue(FILE, "course_show_prop_wand", 3)
    val COURSE_SHOW_PROP_SPRAY = SPValue(FILE, "course_show_prop_spray", 5)
    /**
     * These two are stored as Int although they are named IS_, and isShowStepTutorial treats any
     * value above 0 as still to be shown.
     */
    val IS_SHOW_SCALE = SPValue(FILE, "is_show_scale", 1)
    val IS_COURSE_SHOW_STEP = SPValue(FILE, "is_course_show_step", 1)

    val IS_SHOW_RATE = SPValue(FILE, "is_show_rate", true)
    val LAST_SHOW_RATE_TIME = SPValue(FILE, "last_show_rate_time", 0L)
    val IS_DONE_RATE_STAR_SUM = SPValue(FILE, "done_rate_star_sum", 0)

    val ACTIVE_DAY_SUM = SPValue(FILE, "active_day_sum", 0)
    val LAST_ACTIVE_DAY_TIME = SPValue(FILE, "last_active_day_time", 0L)

    /** The highest level cleared of a level type (1, 2 or 4); 0 before the first. */
    fun getGameLastLevel(levelType: Int): Int = SPValue(FILE, "game_last_level_$levelType", 0).value

    /**
     * The default 0 only matters when reading; this write stores level as an Int under the same
     * key that getGameLastLevel reads.
     */
    fun setGameLastLevel(levelType: Int, level: Int) {
        SPValue(FILE, "game_last_level_$levelType", 0).value = level
    }

    /** How many levels a level type holds. */
    fun getGameLevelCount(levelType: Int): Int = SPValue(FILE, "game_level_count_$levelType", 0).value

    fun setGameLevelCount(levelType: Int, count: Int) {
        SPValue(FILE, "game_level_count_$levelType", 0).value = count
    }
}
