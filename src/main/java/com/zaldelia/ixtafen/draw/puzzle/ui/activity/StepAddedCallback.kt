package com.zaldelia.ixtafen.draw.puzzle.ui.activity

/**
 * Adds a step to the presenter and refreshes the step view.
 */
internal class StepAddedCallback(
    private val activity: DrawPuzzlePathActivity
) : Function1<Int, Unit> {
    /**
     * The step is added before the refresh, so the view shows the new count.
     */
    override fun invoke(step: Int) {
        activity.mGamePathPresenter.addCurStepCount(step)
        activity.refreshStepView()
    }
}
