/*
 * Takes a loaded Lottie composition, shows it and plays it once. It then starts the activity's
 * game content scale, and passes along an action that schedules the end callback based on the
 * animation's length.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import kotlin.jvm.internal.Ref

internal class LottieStartScaleAction(
    private val lottieView: LottieAnimationView,
    private val activity: DrawPuzzlePathActivity,
    private val view: View,
    private val end: () -> Unit,
) : (LottieComposition?) -> Unit {
    override fun invoke(comp: LottieComposition?) {
        // The value is a Ref so that DelayedEndAction reads its final value. 2500 stays as the
        // fallback when comp is null.
        val duration = Ref.LongRef()
        duration.element = 2500L
        comp?.let {
            lottieView.visibility = View.VISIBLE
            lottieView.setComposition(it)
            lottieView.playAnimation()
            // When a composition is present, the later delay becomes the Lottie duration minus
            // 2000.
            duration.element = lottieView.duration
        }
        // The content scale starts whether comp is null or not.
        activity.startGameContentScale(DelayedEndAction(view, end, duration))
    }
}
