package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition

/**
 * Invoked when the lottie has loaded its composition.
 * Shows and plays the lottie if present, starts the control scale animation, runs the game content
 * scale animations and finally invokes the end callback once the lottie duration (less 2000 ms) has passed.
 */
internal class LottieReadyCallback(
    private val la: LottieAnimationView,
    private val activity: DrawPuzzlePathActivity,
    private val rlView: View,
    private val end: () -> Unit
) : Function1<LottieComposition?, Unit> {
    /**
     * Runs three content scale passes in a row, replaying the lottie before the second and third,
     * then waits before calling end.
     */
    override fun invoke(composition: LottieComposition?) {
        // Fallback when no composition loaded. 2500 minus 2000 gives a 500 ms wait before end.
        var duration = 2500L
        if (composition != null) {
            la.visibility = View.VISIBLE
            la.setComposition(composition)
            la.playAnimation()
            // Read after setComposition, since the duration comes from the composition just set. A
            // lottie shorter than 2000 ms gives a negative delay.
            duration = la.duration
        }

        // Starts together with the first content scale, not after it.
        activity.mGamePathPresenter.controlPresenter.showScaleAnimation()
        activity.startGameContentScale {
            la.playAnimation()
            activity.startGameContentScale {
                la.playAnimation()
                activity.startGameContentScale {
                    // Example: a 3000 ms lottie calls end 1000 ms after the third scale pass
                    // finishes.
                    rlView.postDelayed({ end() }, duration - 2000L)
                }
            }
        }
    }
}
