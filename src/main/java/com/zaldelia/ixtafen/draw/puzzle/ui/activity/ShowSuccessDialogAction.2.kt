package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog2
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnGameSuccessDialogListener
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil

/**
 * Shows the success dialog and invokes the provided end() callback on dismissal.
 */
internal class ShowSuccessDialogAction(
    private val activity: DrawPuzzlePathActivity,
    private val passGold: Int,
    private val comboGold: Int,
    private val woldGold: Int,
    private val myNewScoreGold: Int,
    private val oldScore: Int
) : Function1<() -> Unit, Unit> {
    /**
     * Shows the success dialog with the presenter's scores and the given gold amounts.
     */
    override fun invoke(end: () -> Unit) {
        val dialog = GameSuccessDialog2(activity.mContext)
        // The boolean after the gold amounts is true only for a strictly higher score. Equal to
        // oldScore counts as no new best.
        dialog.show(
            activity.mGamePathPresenter.curScoreCount,
            activity.mGamePathPresenter.maxScore,
            activity.mGamePathPresenter.wordScore,
            passGold, comboGold, woldGold, myNewScoreGold,
            activity.mGamePathPresenter.curScoreCount > oldScore,
            object : OnGameSuccessDialogListener {
                override fun onSuccessDialogDismiss() {
                    end()
                }
            }
        )
        // The success sound plays right after show is called, without waiting for dismissal.
        MusicUtil.playGameSuccess()
    }
}
