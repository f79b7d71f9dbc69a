package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.content.Context
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.GameSuccessDialog
import com.zaldelia.ixtafen.draw.puzzle.util.MusicUtil

/**
 * Shows the success dialog and plays the success sound, passing the end action on for dismissal.
 */
internal class ShowSuccessDialogAction(
    private val activity: DrawPuzzleActivity,
    private val newRate: Int,
    private val rewardedGold: Int,
    private val oldBean: ImageBean,
) : (() -> Unit) -> Unit {
    override fun invoke(end: () -> Unit) {
        val mContext: Context = activity.mContext
        GameSuccessDialog(mContext).show(
            newRate,
            rewardedGold,
            newRate > oldBean.score,
            SuccessDialogDismissListener(end),
        )
        // Played right after show, without waiting for the dialog to close.
        MusicUtil.playGameSuccess()
    }
}
