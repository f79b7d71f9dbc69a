package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.app
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.closeSuccessDialog
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.easyList
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.fillEveryPath
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.home
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.next
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.nextStarted
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.openLevel
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport.waitUnlocked
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

// The job: open level 1 of the easy list, fill every path on the board, and find the gold added,
// the level stored as played and level 2 playable on the home list.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayLevelTest {

    @Test
    fun fillingEveryPathOfLevelOneUnlocksLevelTwo() {
        val main = home()
        val controller = openLevel(main, 0, tutorial = true)
        val board = controller.get()
        val presenter = board.mGamePathPresenter
        val goldBefore = SPConfig.GET_GOLD_PROP.value
        // The world best as it stood before this play, since the payout below depends on it.
        val worldBest = presenter.mWordScore
        val paths = fillEveryPath(board)
        assertTrue(paths > 1)
        assertEquals(3, presenter.mRemainingStep) // every path once: the easy level's 3 spare steps left

        // every path filled: all the level's gold, the level stored as played, the last level raised
        waitFor("the gold", 30) { SPConfig.GET_GOLD_PROP.value > goldBefore }
        val score = presenter.getCurScoreCount()
        assertEquals(presenter.getFullMark(), score) // one streak: rate 10
        // a first clear at rate 10 pays 100; beating the world best pays (10 - its rate + 1) * 5
        val worldGold = if (worldBest in 1 until score) (10 - (worldBest * 10 / score).coerceAtLeast(1) + 1) * 5 else 0
        assertEquals(100 + presenter.getComboGold(0) + worldGold, SPConfig.GET_GOLD_PROP.value - goldBefore)
        assertEquals(1, SPConfig.getGameLastLevel(1))
        waitFor("level 1 stored as played", 30) { SvgSQLHelper.getInstance().getLevelSvgInfoBean(1, 1)!!.isPlay }

        closeSuccessDialog(board)
        next(controller)

        // the home list: level 1 played, level 2 unlocked and playable
        waitUnlocked(main, 1)
        val (rv2, adapter2) = easyList(main)
        assertEquals(View.GONE, adapter2.getViewHolder(rv2, 0)!!.tv_number.visibility)
        val second = adapter2.getViewHolder(rv2, 1)!!
        assertEquals("02", second.tv_number.text.toString())
        // Empties the queue of started activities, so the one read after the click is the one
        // level 2 starts.
        while (shadowOf(app).nextStartedActivity != null) Unit
        second.itemView.performClick()
        assertEquals(SvgSQLHelper.getInstance().getLevelSvgInfoBean(1, 2)!!.key, nextStarted("level 2").getStringExtra("game_key"))
    }
}
