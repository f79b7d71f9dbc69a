/*
 * A no-argument action that runs the activity's done-view animation with a callback that does
 * nothing.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal class ViewDoneAnimation(
    private val activity: DrawPuzzlePathActivity,
) : () -> Unit {
    override fun invoke() {
        activity.viewDoneAnimationFun(NoOpDoneAction)
    }
}
