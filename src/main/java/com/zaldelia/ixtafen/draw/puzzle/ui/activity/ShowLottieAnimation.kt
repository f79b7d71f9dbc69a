/*
 * Plays a loaded Lottie composition in the given view and loops it without end. A null composition
 * leaves the view hidden state and content unchanged.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieDrawable

internal class ShowLottieAnimation(
    private val lottieView: LottieAnimationView,
) : (LottieComposition?) -> Unit {
    override fun invoke(comp: LottieComposition?) {
        comp?.let {
            lottieView.visibility = View.VISIBLE
            lottieView.setComposition(it)
            // INFINITE keeps the animation looping until something else stops it.
            lottieView.repeatCount = LottieDrawable.INFINITE
            lottieView.playAnimation()
        }
    }
}
