package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable
import com.zaldelia.ixtafen.draw.puzzle.R

/**
 * Invoked when the lottie has loaded the composition.
 * - shows and configures the lottieView (repeat infinite, play).
 * - shows the loading label.
 */
internal class LottieCompositionListener(
    private val la: LottieAnimationView,
    private val activity: DrawPuzzlePathActivity
) : Function1<LottieComposition?, Unit> {
    /**
     * A null composition leaves the view and the loading label as they were, so nothing shows
     * until a composition arrives.
     */
    override fun invoke(composition: LottieComposition?) {
        if (composition != null) {
            la.visibility = View.VISIBLE
            la.setComposition(composition)
            // Set before playing so the first run already loops without end.
            la.repeatCount = LottieDrawable.INFINITE
            la.playAnimation()
            activity.findViewById<View>(R.id.tv_loading).visibility = View.VISIBLE
        }
    }
}
