/*
 * Builds the game success dialog from the presenter's current scores and the gold amounts given at
 * construction, shows the dialog, and plays the success sound. The end callback given to invoke
 * runs when the dialog reports that it was dismissed.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil

internal class ShowSuccessDialogAction(
    private val activity: DrawPuzzlePathActivity,
    private val passGold: Int,
    private val comboGold: Int,
    private val worldBestGold: Int,
    private val myNewScoreGold: Int,
    private val oldScore: Int
) : (() -> Unit) -> Unit {
    override fun invoke(end: () -> Unit) {
        val dialog = GameSuccessDialog2(activity.mContext)
        // The flag before the listener is true only when the current score is above oldScore, so
        // equal scores such as 50 and 50 give false.
        dialog.show(
            activity.mGamePathPresenter.getCurScoreCount(),
            activity.mGamePathPresenter.getMaxScore(),
            activity.mGamePathPresenter.mWordScore,
            passGold, comboGold, worldBestGold, myNewScoreGold,
            activity.mGamePathPresenter.getCurScoreCount() > oldScore,
            SuccessDialogDismissListener(end),
        )
        // The sound starts right after show returns, not when the dialog is dismissed.
        MusicUtil.playGameSuccess()
    }
}
