/*
 * Checks that a single click on the settings music switch both writes IS_OPEN_MUSIC and stops
 * MusicManager's playback.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui

import android.view.View
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.music.MusicManager
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.SetActivity
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.click
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

// Settings' music switch: turned off, the choice is stored and the background music stops at once.
@RunWith(RobolectricTestRunner::class)
class SetActivityTest {

    @Test
    fun musicOffIsStoredAndStopsTheMusic() {
        // Gives every media source 60 s of length and no prepare delay, so the shadow player can
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        SPConfig.IS_OPEN_MUSIC.value = true
        // Music is started before the settings screen opens, so it is already playing when the
        // switch is tapped.
        MusicUtil.changeTypeMusic(1, false)
        val set = Robolectric.buildActivity(SetActivity::class.java).setup().get()
        assertTrue(MusicManager.instance.isPlayMusic())

        click(set.findViewById<View>(R.id.iv_music))

        assertFalse(SPConfig.IS_OPEN_MUSIC.value)
        assertFalse(MusicManager.instance.isPlayMusic())
    }
}
