/*
 * Stores one played level through SvgSQLHelper, uploads it with DataUtil.upLoadMyWord and checks
 * that exactly one POST carries a JSON object mapping the level key to its score. Then
 * ScoreData.upScore sends a lower score, 40, and the answer must carry the board's 100 for that
 * key. Both calls report through callbacks that set local variables, which waitFor polls, since
 * the requests run off the main thread.
 */
package com.zaldelia.ixtafen.draw.puzzle.net

import com.zaldelia.ixtafen.draw.puzzle.data.ScoreData
import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.model.Score
import com.zaldelia.ixtafen.draw.puzzle.util.DataUtil
import com.zaldelia.ixtafen.draw.puzzle.waitFor
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInRule

// The player's level scores reach the leaderboard, and its answer (the board's best) is read back.
@RunWith(RobolectricTestRunner::class)
class LeaderboardTest {
    @get:Rule
    val standIn = StandInRule()

    @Test
    fun uploadsScoresAndReadsTheBoardsAnswer() {
        // 8x8 level played to 100: above row*col, so it is uploaded
        SvgSQLHelper.getInstance().insertOrUpSvgInfo(
            ImageBean("level_1_01", "", "", "", 1, false, 8, 8, 100, true).apply { jsonLau = "{\"en\": \"Cat\"}" })
        var uploaded = false
        DataUtil.upLoadMyWord { uploaded = true }
        waitFor("upload", 15, 0) { uploaded }
        val posts = standIn.server.requests().filter { it.method == "POST" && it.path == "/leaderboard.example/leaderboard" }
        assertEquals(1, posts.size)
        // The whole body is compared, so any other level or field in the upload fails the test.
        assertEquals("{\"level_1_01\":100}", posts[0].body)

        var answer: Score? = null
        var answered = false
        // 40 is below the 100 already uploaded, so an answer of 100 shows the board's best is
        // returned, not the score sent.
        ScoreData.upScore(Score("level_1_01", 40)) { answer = it; answered = true }
        waitFor("answer", 15, 0) { answered }
        assertEquals("level_1_01", answer!!.key)
        assertEquals(100, answer!!.score)
    }
}
