/*
 * Adds the given step count to the presenter's current count, then refreshes the step view.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal class StepRecordCallback(
    private val activity: DrawPuzzlePathActivity
) : Function1<Int, Unit> {
    override fun invoke(step: Int) {
        activity.mGamePathPresenter.addCurStepCount(step)
        activity.refreshStepView()
    }
}
