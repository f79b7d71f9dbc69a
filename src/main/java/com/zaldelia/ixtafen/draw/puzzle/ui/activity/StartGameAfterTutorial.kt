/*
 * Leaves tutorial mode by reverting the tutorial scale with no follow-up, clearing isTutorial, and
 * then starting the real game.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal class StartGameAfterTutorial(
    private val activity: DrawPuzzleActivity,
) : () -> Unit {
    override fun invoke() {
        activity.changeScaleTutorial(false, NoOpScaleAction)
        activity.isTutorial = false
        activity.reallyStartGame()
    }
}
