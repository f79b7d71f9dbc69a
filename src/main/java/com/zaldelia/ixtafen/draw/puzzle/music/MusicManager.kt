/*
 * Plays the game's sound effects through the MusicControl base class, using one shared instance.
 * The init block maps each integer key to a raw resource, and each public play method passes one
 * of those keys to playShort, which adds the current short-sound volume. Two values persist
 * between calls: the short-sound volume and the combo track key. setShortVolume and playTestTrack
 * change them, and later calls use the new values.
 */
package com.zaldelia.ixtafen.draw.puzzle.music

import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.utils.music.MusicControl

/**
 * 音乐管理
 */
class MusicManager :
        MusicControl(12) {

    /**
     * Volume passed to every short sound, starting at full volume (1f) until setShortVolume
     * changes it.
     */
    private var mShortVolume = 1f
    /**
     * Key that the combo sound plays; it begins as SOUND_GAME_TRACK_1_KEY and only playTestTrack
     * replaces it.
     */
    private var mTrack = SOUND_GAME_TRACK_1_KEY

    companion object {

        private const val SOUND_GAME_FAIL_KEY = 8
        private const val SOUND_GAME_SUCCESS_KEY = 4
        private const val SOUND_CLICK = 3
        /**
         * 道具音乐
         */
        const val SOUND_PROP_WAND_KEY = 17//魔法棒音乐
        const val SOUND_PROP_GUN_KEY = 18//道具枪音乐
        const val SOUND_PROP_STEP_KEY = 15//通关三步
        const val SOUND_PROP_CLEAR_KEY = 16//清除道具
        const val SOUND_UNLOCK_IMG_KEY = 19//图片解锁音乐
        const val SOUND_UNLOCK_NUMBER_KEY = 20//数字解锁音乐
        /**
         * 游戏音乐
         */
        const val SOUND_GAME_TRACK_1_KEY = 14//连击音效

        /**
         * Built at most once under a lock, so the init registration below runs a single time
         * however many threads read instance first.
         */
        val instance:MusicManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            MusicManager()
        }

    }

    init {
        // Every key used by a play method must be in this map; a key is what the base class is
        // given to pick the resource.
        addShortSound(MainApplication.CONTEXT, mapOf(
            SOUND_CLICK to R.raw.m_click,
            SOUND_GAME_SUCCESS_KEY to R.raw.m_game_success,
            SOUND_GAME_FAIL_KEY to R.raw.m_game_fail,
            SOUND_GAME_TRACK_1_KEY to R.raw.m_move,
            SOUND_PROP_STEP_KEY to R.raw.m_step,
            SOUND_PROP_CLEAR_KEY to R.raw.m_clear,
            SOUND_PROP_WAND_KEY to R.raw.m_wand,
            SOUND_PROP_GUN_KEY to R.raw.m_gun,
            SOUND_UNLOCK_IMG_KEY to R.raw.m_unlock_img,
            SOUND_UNLOCK_NUMBER_KEY to R.raw.m_unlock_unmber
        ))
    }

    /**
     * Routes every effect through the shared mShortVolume, so a volume change applies to all short
     * sounds from the next call on.
     */
    private fun playShort(soundKey:Int){
        playShortSound(soundKey,mShortVolume)
    }

    /**
     * 背景音乐音量
     */
    fun changeMusicVolume(volume: Float) {
        // Only adjusts background music through the base class; short effects keep mShortVolume.
        setMusicVolume(volume)
    }

    /**
     * 点击按钮音效
     */
    fun playClick(){
        playShort(SOUND_CLICK)
    }

    /**
     * 播放连击音效
     */
    fun playComboTrack(track:Int){
        // Plays the track last chosen by playTestTrack, or SOUND_GAME_TRACK_1_KEY if none was
        // chosen.
        playShort(mTrack)
    }

    /**
     * 游戏失败
     */
    fun playGameFail(){
        playShort(SOUND_GAME_FAIL_KEY)
    }

    /**
     * 游戏通关成功
     */
    fun playGameSuccess(){
        playShort(SOUND_GAME_SUCCESS_KEY)
    }

    /**
     * 通关清除道具音效
     */
    fun playPropClear(){
        playShort(SOUND_PROP_CLEAR_KEY)
    }

    /**
     * 道具枪
     */
    fun playPropGun(){
        playShort(SOUND_PROP_GUN_KEY)
    }

    /**
     * 通关三步道具
     */
    fun playPropStep(){
        playShort(SOUND_PROP_STEP_KEY)
    }

    /**
     * 魔法棒音乐
     */
    fun playPropWand(){
        playShort(SOUND_PROP_WAND_KEY)
    }

    /**
     * 测试连击音乐
     */
    fun playTestTrack(track: Int){
        // Stored before playing, so later playComboTrack calls keep using this track.
        mTrack = track
        playShort(mTrack)
    }

    /**
     * 解锁图片音乐
     */
    fun playUnLockImg(){
        playShort(SOUND_UNLOCK_IMG_KEY)
    }
    /**
     * 解锁数字音乐
     */
    fun playUnLockNumber(){
        playShort(SOUND_UNLOCK_NUMBER_KEY)
    }

    /**
     * 短音效音量
     */
    fun setShortVolume(volume: Float){
        mShortVolume = volume
    }

}
