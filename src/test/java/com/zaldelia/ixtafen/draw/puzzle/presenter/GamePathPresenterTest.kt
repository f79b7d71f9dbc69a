/*
 * Drives GamePathPresenter without a board. A listener object records the fill, complete and clear
 * callbacks as strings in events, so each test compares the exact callback sequence. start binds
 * one level, reports the path and cell counts, then resets state. move passes a progress change
 * with a zero position. The tests cover combo streaks timed against GamePresenter.CONTINUOUS_TIME,
 * the step budget, and the gold and stored record of a clear, which are read back by polling.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.MainApplication
import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// The rules of a level: combo streaks, the step budget and the gold of a clear.
@RunWith(RobolectricTestRunner::class)
class GamePathPresenterTest {

    /**
     * Filled by every recording callback of listener; JUnit builds a new test instance per test,
     * so each test starts with it empty.
     */
    private val events = mutableListOf<String>()

    private val listener = object : OnGamePathPresenterListener {
        // A zero safe area; move passes zero coordinates as well, so nothing in these tests
        // depends on layout.
        override fun getGameSafeArea() = doubleArrayOf(0.0, 0.0)
        override fun onPlayProgressChange(curContinuousCount: Int, baseScore: Int, extraScore: Int) {
            events += "fill $curContinuousCount $baseScore $extraScore"
        }
        override fun onPlayComplete(isSuccess: Boolean) {
            events += "complete $isSuccess"
        }
        override fun onWordScoreChange() {}
        override fun onUseProp(type: Int) {}
        override fun onStepChange() {}
        override fun onConfigChange() {}
        override fun onInitResult(count: Int) {}
        override fun onLineGridChange(gridCount: Int) {}
        override fun onScaleEnd(scale: Double) {}
        override fun onClearScore(baseScore: Int) {
            events += "clear $baseScore"
        }
    }

    // Level 1 of type 1, 8 columns, with the stored score given; the board has `paths` paths.
    private fun start(paths: Int, cells: Int, storedScore: Int = 0, wordScore: Int = 0): GamePathPresenter {
        val presenter = GamePathPresenter(listener)
        // storedScore and wordScore feed the replay and world-best gold checks further down.
        presenter.bindData(1, 1, "cat", 0, 1, 8, "svg", "preview", "Cat", storedScore, wordScore)
        presenter.onInitResult(paths, cells)
        // The last of the three setup calls, made before any move.
        presenter.resetState()
        return presenter
    }

    private fun GamePathPresenter.move(paths: Int, progress: Int, length: Int) =
        onGameProgressChange(paths, progress, length, doubleArrayOf(0.0, 0.0))

    @Test
    fun fillsInQuickSuccessionBuildAStreakThatAPauseBreaks() {
        val presenter = start(4, 10)
        presenter.move(4, 1, 2)
        presenter.move(4, 2, 3)
        // Waiting past CONTINUOUS_TIME breaks the streak, so the third fill starts again at count
        // 1 with no extra.
        Thread.sleep(GamePresenter.CONTINUOUS_TIME + 100)
        presenter.move(4, 3, 2)
        presenter.move(4, 4, 3)

        // Base score is 100 per unit of length (200 for 2, 300 for 3), and the second quick fill
        // adds 100 extra. The last fill is reported only as complete, and the total of 1000 + 100
        // shows it earns its base but no streak extra.
        assertEquals(listOf("fill 1 200 0", "fill 2 300 100", "fill 1 200 0", "complete true"), events)
        assertEquals(1000 + 100, presenter.getCurScoreCount())
    }

    @Test
    fun movesCostStepsUntilTheBudgetRunsOut() {
        // 3 paths and the easy defaults' 3 spare steps.
        val presenter = start(3, 6)
        assertEquals(6, presenter.mRemainingStep)

        presenter.move(3, 1, 2)
        presenter.move(3, 1, 0) // over a filled path: nothing filled, a step spent
        assertEquals(4, presenter.mRemainingStep)

        presenter.setUsePropState(GamePresenter.PROP_TYPE_WAND)
        presenter.move(3, 2, 2) // a prop move is free
        assertEquals(4, presenter.mRemainingStep)
        assertEquals(GamePresenter.PROP_TYPE_NO, presenter.propState)

        // One extra step takes the budget from 4 to 5, so the five empty moves bring it to exactly
        // 0.
        presenter.addCurStepCount(1)
        repeat(5) { presenter.move(3, 2, 0) }
        assertEquals(0, presenter.mRemainingStep)
        presenter.move(3, 3, 2) // no step left: ignored
        // The wand move is the one reported as fill 2, a streak after the first fill. complete
        // false is reported once the steps are spent, and the ignored move adds nothing.
        assertEquals(listOf("fill 1 200 0", "fill 2 200 100", "complete false"), events)
    }

    @Test
    fun aFirstClearPaysByRateAndRaisesTheLastLevel() {
        store(0, false)
        val presenter = start(2, 4)
        presenter.move(2, 1, 2)
        presenter.move(2, 2, 2)
        // Two fills of length 2 give 200 + 200, with no streak extra on the completing fill; that
        // total is also the full mark.
        assertEquals(400, presenter.getCurScoreCount())
        assertEquals(400, presenter.getFullMark())

        assertEquals(100, presenter.getPassGold(0)) // rate 10 * 10
        assertEquals(0, presenter.getNewScoreGold(0))
        assertEquals(0, presenter.getWorldBestGold(0))
        assertEquals(0, presenter.getComboGold(0))

        // Raises the last level to 1 and stores the record off the test thread, hence the waitFor
        // below.
        presenter.gameComplete(MainApplication.CONTEXT, 400)
        assertEquals(1, SPConfig.getGameLastLevel(1))
        assertEquals(400, presenter.getMaxScore())
        val stored = waitFor { SvgSQLHelper.getInstance().getSvgInfo("cat")?.takeIf { it.isPlay } }
        assertEquals(400, stored.score)
    }

    @Test
    fun aBetterReplayPaysForTheNewScoreOnly() {
        SPConfig.setGameLastLevel(1, 1)
        store(300, true)
        val presenter = start(2, 4, storedScore = 300, wordScore = 300)
        presenter.move(2, 1, 2)
        presenter.move(2, 2, 2)

        assertEquals(1, presenter.getPassGold(300)) // a replay, rol 8
        // 300 * 10 / 400 is 7 by integer division, so each bonus is (10 - 7 + 1) * 5 = 20.
        assertEquals((10 - 7 + 1) * 5, presenter.getNewScoreGold(300)) // rate 7 -> 10
        assertEquals((10 - 7 + 1) * 5, presenter.getWorldBestGold(300))
        // With 400 given as the old score, the current 400 is no improvement.
        assertEquals(0, presenter.getNewScoreGold(400)) // not better

        presenter.gameComplete(MainApplication.CONTEXT, 400)
        // A replay leaves the last level at 1, while the stored row is updated to 400 and stays
        // played.
        assertEquals(1, SPConfig.getGameLastLevel(1))
        val stored = waitFor { SvgSQLHelper.getInstance().getSvgInfo("cat")?.takeIf { it.score == 400 } }
        assertTrue(stored.isPlay)
        assertFalse(SPConfig.getGameLastLevel(1) > 1)
    }

    private fun store(score: Int, isPlay: Boolean) {
        // Seeds the row for key cat that getSvgInfo reads back; the assert fails the test early if
        // the insert reports failure.
        val bean = ImageBean("cat", "preview", "svg", "Cat", 1, false, 8, 8, score, isPlay)
        bean.jsonLau = "{\"en\": \"Cat\"}"
        assertTrue(SvgSQLHelper.getInstance().insertOrUpSvgInfo(bean))
    }

    // The stores run on a background thread.
    private fun <T> waitFor(read: () -> T?): T {
        // Polls up to 100 times, 20 ms apart (about 2 s), and returns the first non-null read.
        repeat(100) {
            read()?.let { return it }
            Thread.sleep(20)
        }
        // One last read; if it is still null, the !! throws and fails the test.
        return read()!!
    }
}
