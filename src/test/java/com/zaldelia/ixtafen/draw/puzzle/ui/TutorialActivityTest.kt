package com.zaldelia.ixtafen.draw.puzzle.ui

import android.app.Activity
import android.view.View
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.boardIntent
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.playing
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.tap
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.DrawPuzzlePathActivity
import com.zaldelia.ixtafen.draw.puzzle.ui.activity.TutorialActivity
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import standin.StandInRule

// The first easy level opens the basic tutorial (request 2000). Its hints are followed through the
// window: draw two boards, tap the eraser, erase the path pointed at and draw it again. The
// tutorial then clears its flag and hands RESULT_OK back, and the board starts its game.
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class TutorialActivityTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun followingTheHintsFinishesTheTutorialAndStartsTheBoard() {
        // 1 means the basic tutorial hasn't been seen, so the board asks for it.
        assertEquals(1, SPConfig.COURSE_SHOW_BASE.value)
        val board = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, boardIntent()).setup().visible().get()
        val request = shadowOf(board).nextStartedActivityForResult
        assertEquals(TutorialActivity::class.java.name, request.intent.component!!.className)
        // The board matches the tutorial's result on request code 2000.
        assertEquals(2000, request.requestCode)

        val tutorial = Robolectric.buildActivity(TutorialActivity::class.java, request.intent).setup().visible().get()
        val window = tutorial.window.decorView
        val mask = tutorial.findViewById<View>(R.id.view_tut_mask)
        val pointer = tutorial.findViewById<View>(R.id.la_tut)
        waitFor("the boards", 5) { tutorial.findViewById<View>(R.id.fl_tut_game).isShown }
        // draw, draw: then the mask leaves the eraser, and the hand points at it
        assertTrue(BoardTestSupport.tapUntil(window) { mask.isShown })
        waitFor("the hand on the eraser", 5) { pointer.isShown }
        // Taps 1 px inside the hand's top-left corner and returns that point.
        val tapPointer = {
            val at = IntArray(2).also { pointer.getLocationInWindow(it) }
            tap(window, at[0] + 1f, at[1] + 1f)
            at
        }
        tapPointer()
        assertFalse(mask.isShown)
        // the hand moved to a drawn path: erase it, then draw it again
        val path = tapPointer()
        waitFor("the erase", 5) { !pointer.isShown }
        tap(window, path[0] + 1f, path[1] + 1f)
        waitFor("the tutorial's end", 5) { tutorial.isFinishing }

        assertEquals(0, SPConfig.COURSE_SHOW_BASE.value)
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).resultCode)
        // The result isn't delivered on its own; it is handed to the board here.
        shadowOf(board).receiveResult(request.intent, Activity.RESULT_OK, null)
        runUntil(10) { playing(board) }
        assertTrue(playing(board))
    }
}
