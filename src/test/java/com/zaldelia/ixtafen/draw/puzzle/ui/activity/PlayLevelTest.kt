package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.draw.puzzle.R
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.idle
import com.zaldelia.ixtafen.draw.puzzle.ui.BoardTestSupport
import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

// The job: open level 1 of the easy list, fill every path on the board, and find the gold added,
// the level stored as played and level 2 playable on the home list.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PlayLevelTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun nextStarted(what: String): Intent {
        var next: Intent? = null
        waitFor(what, 30) { next = next ?: shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    private fun easyList(main: MainActivity): Pair<RecyclerView, HomeCardAdapter> {
        val rv = main.findViewById<RecyclerView>(R.id.rv_home)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 5000)
        return rv to rv.adapter as HomeCardAdapter
    }

    @Test
    fun fillingEveryPathOfLevelOneUnlocksLevelTwo() {
        Robolectric.buildActivity(LauncherActivity::class.java).setup()
        val main = Robolectric.buildActivity(MainActivity::class.java, nextStarted("the home screen")).setup().get()
        waitFor("the home pager", 30) { main.findViewById<androidx.viewpager.widget.ViewPager>(R.id.tab_paper).adapter != null }
        main.onClickGoLevel(1, intArrayOf(100, 100))
        idle(800)

        // level 1 from the list
        val (rv, adapter) = easyList(main)
        adapter.getViewHolder(rv, 0)!!.itemView.performClick()
        val open = nextStarted("the board")
        assertEquals(DrawPuzzlePathActivity::class.java.name, open.component!!.className)
        val controller = Robolectric.buildActivity(DrawPuzzlePathActivity::class.java, open).setup()
        val board = controller.get()
        // the first level's tutorial comes first; it returns done
        val tutorial = shadowOf(board).nextStartedActivityForResult
        assertEquals(TutorialActivity::class.java.name, tutorial.intent.component!!.className)
        shadowOf(board).receiveResult(tutorial.intent, Activity.RESULT_OK, null)

        val presenter = board.mGamePathPresenter
        waitFor("the board's paths", 30) { presenter.mRemainingStep > 0 }
        val goldBefore = SPConfig.GET_GOLD_PROP.value
        val worldBest = presenter.mWordScore
        val paths = BoardTestSupport.fillEveryPath(board)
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

        // the success dialog, closed, then the done view; next goes back home
        idle(3000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog is GameSuccessDialog2 && dialog.isShowing)
        dialog.findViewById<View>(R.id.iv_close).performClick()
        idle(3000)
        assertEquals(View.VISIBLE, board.findViewById<View>(R.id.ll_done_btm).visibility)
        Thread.sleep(200) // taps closer than 150 ms count as a double tap
        board.findViewById<View>(R.id.iv_next).performClick()
        assertTrue(board.isFinishing)
        controller.pause().stop().destroy()

        // the home list: level 1 played, level 2 unlocked and playable
        waitFor("level 2 unlocked on the home list", 30) {
            val (rv2, adapter2) = easyList(main)
            adapter2.getViewHolder(rv2, 1)!!.tv_number.visibility == View.VISIBLE
        }
        val (rv2, adapter2) = easyList(main)
        assertEquals(View.GONE, adapter2.getViewHolder(rv2, 0)!!.tv_number.visibility)
        val second = adapter2.getViewHolder(rv2, 1)!!
        assertEquals("02", second.tv_number.text.toString())
        while (shadowOf(app).nextStartedActivity != null) Unit
        second.itemView.performClick()
        assertEquals(SvgSQLHelper.getInstance().getLevelSvgInfoBean(1, 2)!!.key, nextStarted("level 2").getStringExtra("game_key"))
    }
}
