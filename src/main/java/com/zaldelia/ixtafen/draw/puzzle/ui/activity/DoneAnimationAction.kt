package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.config.SPConfig
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.RateDialog

/**
 * Runs the done animation and afterwards shows the rate dialog once, if the presenter asks for it.
 */
internal class DoneAnimationAction(
    private val activity: DrawPuzzlePathActivity
) : Function0<Unit> {
    /**
     * The rate check runs only after the done animation finishes.
     */
    override fun invoke() {
        activity.viewDoneAnimationFun {
            if (activity.mGamePathPresenter.isShowRate) {
                // Cleared before the dialog shows, so it appears at most once even if the dialog
                // is closed early.
                SPConfig.IS_SHOW_RATE.value = false
                RateDialog.showRate(activity)
            }
        }
    }
}
