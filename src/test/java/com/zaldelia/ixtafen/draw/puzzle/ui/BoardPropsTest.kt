/*
 * Plays the board's side features through its real dialogs on the first easy card. The main looper
 * is paused, so each test moves time with idle or polls with runUntil. Every test gets its board
 * from BoardTestSupport.startedBoard and sets prop and gold counts straight in SPConfig. It then
 * taps through click, which waits 160 ms first to get past the screens' 150 ms click filter.
 * latestDialog is the most recently shown dialog, so each step reads it right after the idle that
 * lets it open.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.presenter.PropPresenter
import com.zaldelia.ixtafen.draw.puzzle.runUntil
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.app
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.click
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.latestDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.startedBoard
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.AddStepDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.ClueDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GamePauseDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.PropDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.PropTipDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import standin.StandInRule
import java.io.File

// The board's side jobs: out of steps, props, pause and sharing, played on the first easy card.
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.PAUSED)
class BoardPropsTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun outOfStepsThenThreeStepsForGold() {
        val board = startedBoard()
        SPConfig.GET_TIME_CHARGED_PROP.value = 0
        // With 500 gold the buy below leaves 300, so the three steps cost 200.
        SPConfig.GET_GOLD_PROP.value = 500
        // Read before the loss so the +3 can be checked against it.
        val steps = board.mGamePathPresenter.mRemainingStep

        // Called directly as the out-of-steps result; after the idle it has opened AddStepDialog.
        board.onPlayComplete(false)
        idle(700)
        val dialog = latestDialog() as AddStepDialog
        click(dialog.findViewById<View>(R.id.ll_buy))

        assertEquals(300, PropPresenter.getGoldCount())
        // The gold drops at once but the steps arrive later, so they are polled before the dialog
        // is checked as closed.
        runUntil(5) { board.mGamePathPresenter.mRemainingStep == steps + 3 }
        assertEquals(steps + 3, board.mGamePathPresenter.mRemainingStep)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun notEnoughGoldForStepsOpensTheGoldOffer() {
        val board = startedBoard()
        SPConfig.GET_TIME_CHARGED_PROP.value = 0
        // 150 is below the 200 the steps cost in the test above.
        SPConfig.GET_GOLD_PROP.value = 150
        val steps = board.mGamePathPresenter.mRemainingStep

        board.onPlayComplete(false)
        idle(700)
        val dialog = latestDialog() as AddStepDialog
        click(dialog.findViewById<View>(R.id.ll_buy))
        idle(700)

        // The gold offer opens over the step dialog, which stays open, and neither gold nor steps
        // change.
        assertTrue(latestDialog() is ClueDialog)
        assertTrue(dialog.isShowing)
        assertEquals(150, PropPresenter.getGoldCount())
        assertEquals(steps, board.mGamePathPresenter.mRemainingStep)
    }

    @Test
    fun wandWithNoneLeftBoughtWithGoldThenUsed() {
        val board = startedBoard()
        SPConfig.GET_MAGIC_WAND_PROP.value = 0
        // The wand buy below costs 100: 1000 gold leaves 900, with one wand held.
        SPConfig.GET_GOLD_PROP.value = 1000

        click(board.findViewById<View>(R.id.iv_prop_magic_wand))
        idle(700)
        val shop = latestDialog() as PropDialog
        click(shop.findViewById<View>(R.id.ll_buy_2))
        idle(700)
        assertEquals(1, PropPresenter.getWandPropCount())
        assertEquals(900, PropPresenter.getGoldCount())
        assertTrue(latestDialog() is PropTipDialog)
        // Both dialogs are closed so the next click reaches the board.
        latestDialog()!!.dismiss()
        shop.dismiss()
        idle(700)

        click(board.findViewById<View>(R.id.iv_prop_magic_wand))
        // 3 is the state the wand tap selects; it falls back to 1 once a tap on a path spends the
        // wand.
        assertEquals(3, board.mGamePathPresenter.propState)
        // Taps a grid over the game view until one tap lands on a path and the wand count reaches
        // 0.
        assertTrue(BoardTestSupport.tapUntil(BoardTestSupport.gameView(board)) { PropPresenter.getWandPropCount() == 0 })
        assertEquals(1, board.mGamePathPresenter.propState)
    }

    @Test
    fun eraseWithNothingFilledDoesNothing() {
        val board = startedBoard()

        // Nothing is filled yet, so the eraser tap leaves the state at 1 and starts no animation
        // on the eraser logo.
        click(board.findViewById<View>(R.id.iv_prop_clear))

        assertEquals(1, board.mGamePathPresenter.propState)
        assertEquals(null, board.findViewById<View>(R.id.iv_clear_logo).animation)

        // once a path is filled the same tap picks the eraser
        assertTrue(BoardTestSupport.tapUntil(BoardTestSupport.gameView(board)) { board.mGamePathPresenter.canUseClear() })
        click(board.findViewById<View>(R.id.iv_prop_clear))
        // 2 is the eraser state, chosen only once canUseClear holds.
        assertEquals(2, board.mGamePathPresenter.propState)
    }

    @Test
    fun pauseThenHome() {
        val board = startedBoard()

        // Back on the board opens the pause dialog rather than leaving.
        board.onBackPressed()
        idle(700)
        val pause = latestDialog() as GamePauseDialog
        assertTrue(pause.isShowing)
        // Home closes the dialog and finishes the board.
        click(pause.findViewById<View>(R.id.ll_home))

        assertFalse(pause.isShowing)
        assertTrue(board.isFinishing)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun shareFromTheDoneViewHandsAPngToTheChooser() {
        val board = startedBoard()
        // Fills every path and closes the success dialog to reach the done view, which has the
        // share button.
        BoardTestSupport.fillEveryPath(board)
        BoardTestSupport.closeSuccessDialog(board)

        click(board.findViewById<View>(R.id.iv_shared))
        var chooser: Intent? = null
        // Polls for up to 10 rounds; each read takes the next started activity off the queue.
        runUntil(10) { chooser = shadowOf(app).nextStartedActivity; chooser != null }

        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.draw.puzzle.color.by.number.provider", uri.authority)
        assertTrue(uri.path!!, uri.path!!.startsWith("/share_image/") && uri.path!!.endsWith(".png"))
        // files-path "share_image/" of res/xml/filepaths.xml: a PNG file
        val head = File(app.filesDir, uri.path!!).readBytes().copyOf(4)
        // The URI path joined under filesDir names the written file. Its first four bytes are read
        // as ISO-8859-1, so each byte maps to one char.
        assertEquals("\u0089PNG", String(head, Charsets.ISO_8859_1))
        assertNotNull(send.type)
    }
}
