/*
 * Score callback that ignores every Score it receives, null included.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.model.Score

object ScoreCallback : Function1<Score?, Unit> {
    override fun invoke(score: Score?) {
    }
}
