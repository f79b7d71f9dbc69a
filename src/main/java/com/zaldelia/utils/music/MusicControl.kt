/*
 * Wraps one looping background-music MediaPlayer and one SoundPool of short sounds keyed by
 * caller-chosen integers. The constructor argument sets how many short sounds SoundPool plays at
 * once. playBgm has effect only after changeBgmMusic succeeds, and playShortSound only after
 * addShortSound has loaded a sample; the two load flags gate both. destroy releases both players,
 * after which the object cannot be used again.
 */
package com.zaldelia.utils.music

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.MediaPlayer
import android.media.SoundPool

import com.zaldelia.utils.LogUtils

@Suppress("unused")
abstract class MusicControl @JvmOverloads constructor(var maxStreams : Int = MAX_STREAMS) {
    /**
     * 音效加载完毕
     */
    private var isLoaded = false

    /**
     * 背景音乐资源加载完毕
     */
    private var isLoadedBgm = false

    /**
     * 长音乐播放器
     */
    private val mBGMPlayer: MediaPlayer = MediaPlayer()

    /**
     * 文件音乐播放器
     */
    private val mSoundPool: SoundPool

    /**
     * key:音效的key; value:SoundPool加载后的音效ID
     */
    private val mSoundIds: HashMap<Int, Int>

    /**
     * 添加短音源
     */
    fun addShortSound(context: Context, map: Map<Int, Int>) {
        map.forEach {
            // Reusing a key replaces its stored sample id; the earlier sample stays loaded in the
            // pool.
            mSoundIds[it.key] = mSoundPool.load(context.applicationContext, it.value, 1)
        }
        // The flag becomes true when any single sample finishes loading; the sample id and status
        // are not checked.
        mSoundPool.setOnLoadCompleteListener { _, _, _ ->
            isLoaded = true
        }
    }

    /**
     * 更改背景长音乐
     */
    fun changeBgmMusic(context: Context, path: Any, isAsset: Boolean) {
        // Stop and reset return the player to the idle state, where a new data source may be set.
        mBGMPlayer.stop()
        mBGMPlayer.reset()
        isLoadedBgm = false
        try {
            // An Int is read as a raw resource id, and a String as an asset path or a file path or
            // URI. Any other type leaves the flag false.
            when (path) {
                is Int -> {
                    val fileDescriptor = context.resources.openRawResourceFd(path)
                    if (fileDescriptor != null) {
                        mBGMPlayer.setDataSource(
                            fileDescriptor.fileDescriptor,
                            fileDescriptor.startOffset,
                            fileDescriptor.length
                        )
                        fileDescriptor.close()
                        isLoadedBgm = true
                    }
                }
                is String -> {
                    if (isAsset) {
                        val fileDescriptor = context.resources.assets.openFd(path)
                        mBGMPlayer.setDataSource(
                            fileDescriptor.fileDescriptor,
                            fileDescriptor.startOffset,
                            fileDescriptor.length
                        )
                        fileDescriptor.close()
                    } else {
                        mBGMPlayer.setDataSource(path)
                    }
                    isLoadedBgm = true
                }
            }

        } catch (e: Exception) {
            isLoadedBgm = false
        }
        if (isLoadedBgm) {
            try {
                // prepare blocks until the source is ready; a failure here also clears the flag,
                // so playBgm stays a no-op.
                mBGMPlayer.prepare()
                mBGMPlayer.isLooping = true
            } catch (e: Exception) {
                isLoadedBgm = false
            }
        }
    }

    fun destroy() {
        mBGMPlayer.run {
            stop()
            reset()
            release()
        }
        mSoundPool.release()
        mSoundIds.clear()
    }

    fun isPlayMusic(): Boolean {
        return mBGMPlayer.isPlaying
    }

    /**
     * 播放背景长音乐
     */
    fun playBgm() {
        if (isLoadedBgm && !mBGMPlayer.isPlaying) {
            mBGMPlayer.start()
        }
    }

    /**
     * 播放音乐
     * @param soundKey 音乐的key
     * @param volume 音量
     */
    fun playShortSound(soundKey: Int, volume: Float) {
        if (isLoaded) {
            // Throws NullPointerException when soundKey was never added; the call uses priority 1,
            // no loop and normal rate.
            mSoundPool.play(mSoundIds[soundKey]!!, volume, volume, 1, 0, 1f)
        }
    }

    /**
     * 播放音乐
     * @param soundKey 音乐的key
     */
    fun playShortSound(soundKey: Int) {
        if (isLoaded) {
            mSoundPool.play(mSoundIds[soundKey]!!, 1f, 1f, 1, 0, 1f)
        }
    }

    /**
     * 设置长音乐的音量
     */
    fun setMusicVolume(volume: Float) {
        // 设置背景音量
        mBGMPlayer.setVolume(volume, volume)
    }

    /**
     * 停止背景音乐
     */
    fun stopBgm() {
        if (isLoadedBgm && mBGMPlayer.isPlaying)
            mBGMPlayer.pause()
    }

    init {
        mBGMPlayer.setVolume(0.5f, 0.5f)
        // Returning false marks the error unhandled, so MediaPlayer goes on to call any completion
        // listener.
        mBGMPlayer.setOnErrorListener { mp, what, extra ->
            LogUtils.err("mp", what, extra)
            false
        }
        val audioAttrs = AudioAttributes.Builder()
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .setLegacyStreamType(AudioManager.STREAM_MUSIC)
            .build()
        mSoundPool = SoundPool.Builder()
            .setMaxStreams(maxStreams)
            .setAudioAttributes(audioAttrs)
            .build()
        mSoundIds = HashMap()
    }

    companion object {
        /**
         * The default of one stream means a new short sound can stop the one already playing.
         */
        private const val MAX_STREAMS = 1
    }
}
