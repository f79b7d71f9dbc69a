/*
 * When a combo animation ends, passes any positive combo score to the activity's score animation,
 * then always clears the combo animation.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.animation.Animator
import com.zaldelia.utils.imp.AnimatorImp

internal class ComboAnimationEndListener(
    private val comboCountScore: Int,
    private val activity: DrawPuzzlePathActivity
) : AnimatorImp() {
    override fun onAnimationEnd(animation: Animator) {
        super.onAnimationEnd(animation)
        // A score of zero or less skips both the shown-count reset and the score animation.
        if (comboCountScore > 0) {
            activity.mShowComboScoreCount = 0
            activity.addIntegralAnimation(comboCountScore)
        }
        activity.clearComboAnimation()
    }
}
