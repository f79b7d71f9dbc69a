/*
 * Wraps MusicManager to play one background track and short sound effects, honouring the music and
 * sound switches in SPConfig. Callers never set background volume directly: startVolumeAnimator
 * tweens mMusicVolumeProgress toward mChangeVolume and pushes each step to MusicManager.
 * changeMusic chains a fade-out, a track switch and a fade-in through the animator's end callback.
 * Only one animator exists at a time, so a new fade replaces the running one. stopBGM resets the
 * shared volume to zero, which changeMusic and playBgm later read to decide how to fade in.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Handler
import android.text.TextUtils
import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.music.MusicManager
import com.zaldelia.utils.imp.AnimatorImp

object MusicUtil {

    /**
     * Created on the thread that first uses this object. postStopBgm and removeStopBgm post and
     * remove the same runnable instance, so a removal matches the pending stop.
     */
    private val mHandlerBase = Handler()
    private val mStopMusicRunnable= Runnable { stopBGM() }
    private var mVolumeValueAnimator: ValueAnimator? = null

    private const val DURATION : Long = 1200

    /**
     * Volume last pushed to MusicManager, where 0 means silent; every fade starts from it.
     */
    private var mMusicVolumeProgress : Float = 0f
    private var mCurMusicPath : String = ""
    /**
     * Target volume that fades end at; changeMusicVolume replaces it.
     */
    private var mChangeVolume : Float = MUSIC_MAX_VOLUME
    private var mIsAssetPath : Boolean = false

    const val MUSIC_MAX_VOLUME = 0.5f
    const val MUSIC_MIN_VOLUME = 0.2f

    //设置合理的音量 音效标签
    init {
        MusicManager.instance.setShortVolume(0.4F)
    }

    /**
     * The old animator is cancelled while its listeners are still attached, so if it is running
     * Android delivers its end callback and a half-finished fade-out still switches tracks. The
     * new tween starts from whatever volume the old one reached, so the volume does not jump.
     */
    private fun startVolumeAnimator(startVolume: Float, endVolume: Float, duration: Long, end:()->Unit){
        mVolumeValueAnimator?.cancel()
        mVolumeValueAnimator?.removeAllUpdateListeners()
        mVolumeValueAnimator?.removeAllListeners()
        mVolumeValueAnimator = ValueAnimator.ofFloat(startVolume, endVolume)
        mVolumeValueAnimator?.duration = duration
        mVolumeValueAnimator?.addUpdateListener {
            mMusicVolumeProgress = it.animatedValue as Float
            MusicManager.instance.changeMusicVolume(mMusicVolumeProgress)
        }
        mVolumeValueAnimator?.addListener(object : AnimatorImp(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                end()
            }
        })
        mVolumeValueAnimator?.start()
    }


    fun changeMusic(path: Any, isAsset: Boolean) {
        // A request for the same path does nothing, so repeated calls do not restart the current
        // track.
        if (mCurMusicPath != path) {
            val oldMusicPath = mCurMusicPath
            mIsAssetPath = isAsset
            // The path is stored before any fade because the fade-out callback reads these fields,
            // so overlapping calls switch to the newest request.
            mCurMusicPath = path.toString()
            // With no previous track, the new one is loaded at the current volume and, if music is
            // on, faded in.
            if (TextUtils.isEmpty(oldMusicPath)) {
                MusicManager.instance.changeMusicVolume(mMusicVolumeProgress)
                MusicManager.instance.changeBgmMusic(MainApplication.CONTEXT, path, isAsset)
                if (SPConfig.IS_OPEN_MUSIC.value) {
                    MusicManager.instance.playBgm()
                    startVolumeAnimator(mMusicVolumeProgress, mChangeVolume, DURATION) {}
                }
            } else {
                if (SPConfig.IS_OPEN_MUSIC.value) {
                    // Already silent, for example after stopBGM, so the track switches at once and
                    // fades in with no fade-out.
                    if (mMusicVolumeProgress == 0f) {
                        MusicManager.instance.changeBgmMusic(MainApplication.CONTEXT, path, isAsset)
                        MusicManager.instance.playBgm()
                        startVolumeAnimator(mMusicVolumeProgress, mChangeVolume, DURATION) {}
                    } else {
                        // fade out, then switch to the new track and fade in
                        startVolumeAnimator(mMusicVolumeProgress, 0f, DURATION) {
                            MusicManager.instance.changeBgmMusic(MainApplication.CONTEXT, mCurMusicPath, mIsAssetPath)
                            MusicManager.instance.playBgm()
                            startVolumeAnimator(mMusicVolumeProgress, mChangeVolume, DURATION) {}
                        }
                    }
                } else {
                    // With music off, the new track is loaded silently and not played, so a later
                    // playBgm fades it in from zero.
                    mMusicVolumeProgress = 0f
                    MusicManager.instance.changeMusicVolume(mMusicVolumeProgress)
                    MusicManager.instance.changeBgmMusic(MainApplication.CONTEXT, path, isAsset)
                }
            }
        }
    }

    fun changeMusicVolume(volume: Float) {
        mChangeVolume = volume
        // Example: at 0.5, changeMusicVolume(0.2) fades from 0.5 to 0.2 over 1200 ms.
        startVolumeAnimator(mMusicVolumeProgress, mChangeVolume, DURATION) {}
    }

    fun changeTypeMusic(levelType: Int, isTrouble: Boolean) {
        if (isTrouble) {
            changeMusic("adorn/music/music_trouble.mp3", true)
        } else {
            val url = when (levelType) {
                2 -> "adorn/music/music_middle.mp3"
                4 -> "adorn/music/music_high.mp3"
                else -> "adorn/music/music_easy.mp3"
            }
            changeMusic(url, true)
        }
    }

    fun playBgm() {
        if (SPConfig.IS_OPEN_MUSIC.value) {
            MusicManager.instance.playBgm()
            // The fade is skipped when volume already equals the target, so repeated calls while
            // playing leave the volume alone.
            if (mMusicVolumeProgress != mChangeVolume) {
                startVolumeAnimator(mMusicVolumeProgress, mChangeVolume, DURATION) {}
            }
        }
    }

    fun playClick() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playClick()
        }
    }

    fun playGridMusic(length: Int) {
        // Maps a length to a track number that climbs and then falls: lengths 1..13 give 0..12, 14
        // gives 11, 24 gives 1, and 25 starts again at 0. A length of 0 gives -1, because % keeps
        // the sign.
        val position = (length - 1) % 24
        val trackNum = if (position > 11) 24 - position else position
        playComboTrack(trackNum)
    }

    fun playGameSuccess() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playGameSuccess()
        }
    }

    private fun playComboTrack(trackNum: Int) {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playComboTrack(trackNum)
        }
    }

    fun playGameFail() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playGameFail()
        }
    }

    fun playPropStep() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playPropStep()
        }
    }

    fun playPropClear() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playPropClear()
        }
    }

    fun playPropGun() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playPropGun()
        }
    }

    fun playPropWand() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playPropWand()
        }
    }

    fun playUnLockNumber() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playUnLockNumber()
        }
    }

    fun playUnLockImg() {
        if (SPConfig.IS_OPEN_SOUND.value) {
            MusicManager.instance.playUnLockImg()
        }
    }

    fun postStopBgm() {
        // Deferred by 800 ms so that removeStopBgm can cancel the stop if music is needed again
        // soon.
        mHandlerBase.postDelayed(mStopMusicRunnable, 800)
    }

    fun removeStopBgm() {
        mHandlerBase.removeCallbacks(mStopMusicRunnable)
    }

    fun stopBGM() {
        // Unlike startVolumeAnimator, this removes listeners before cancelling, so a pending
        // fade-out never runs its track switch after the stop.
        mVolumeValueAnimator?.removeAllUpdateListeners()
        mVolumeValueAnimator?.removeAllListeners()
        mVolumeValueAnimator?.cancel()
        mMusicVolumeProgress = 0f
        MusicManager.instance.changeMusicVolume(mMusicVolumeProgress)
        MusicManager.instance.stopBgm()
    }

    //play test track
    fun playTestTrack(trackNum: Int) {
        MusicManager.instance.playTestTrack(trackNum)
    }
}
