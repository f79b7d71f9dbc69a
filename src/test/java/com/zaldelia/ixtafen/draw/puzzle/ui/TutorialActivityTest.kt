package com.zaldelia.ixtafen.draw.puzzle.ui

import android.app.Activity
import android.view.ViewGroup
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.boardIntent
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.playing
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.DrawPuzzlePathActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import standin.StandInRule

// The first easy level opens the basic tutorial (request 2000); finishing it clears its flag and
// hands RESULT_OK back, and the board then starts its game.
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TutorialActivityTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun finishingTheTutorialClearsItsFlagAndReturnsOk() {
        assertEquals(1, SPConfig.COURSE_SHOW_BASE.value)
        val board = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, boardIntent()).setup().visible().get()
        val request = shadowOf(board).nextStartedActivityForResult
        assertEquals(TutorialActivity::class.java.name, request.intent.component!!.className)
        assertEquals(2000, request.requestCode)

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, request.intent).setup().visible().get()
        runUntil(5) { tutorial.findViewById<ViewGroup>(R.id.fl_tut_game).childCount > 0 }
        val game = tutorial.findViewById<ViewGroup>(R.id.fl_tut_game).getChildAt(0)
        assertTrue(BoardTestSupport.tapUntil(game) { tutorial.isFinishing })

        assertEquals(0, SPConfig.COURSE_SHOW_BASE.value)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
        shadowOf(board).receiveResult(request.intent, Activity.RESULT_OK, null)
        runUntil(10) { playing(board) }
        assertTrue(playing(board))
    }
}
