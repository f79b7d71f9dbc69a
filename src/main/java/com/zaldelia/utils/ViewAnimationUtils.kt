/*
 * Builds move-and-scale animations that carry a view between two on-screen rectangles, each given
 * as an IntArray of x, y, width and height in window coordinates. getViewMoveAnimation measures
 * the moving and destination views and hands the rectangles to getViewProcessAnimation, which
 * turns them into a centred scale plus an absolute translation relative to the animated view.
 * getPxSpeed is a separate density-based factor.
 */
package com.zaldelia.utils

import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.ScaleAnimation
import android.view.animation.TranslateAnimation

object ViewAnimationUtils {
   /**
    * Returns 125 divided by the screen density in dpi, so denser screens give a smaller factor:
    * 480 dpi gives about 0.26. Both branches read the same densityDpi.
    */
   fun getPxSpeed(context: Context): Float {
      var density = context.resources.displayMetrics.densityDpi
      if (ScreenUtils.isPad()) {
         density = context.resources.displayMetrics.densityDpi
      }
      return 125F / density
   }

   /**
    * srcLocation must use the same x, y, width, height layout as the arrays built here. The
    * destination size includes its current scale, but the moving view's size does not. isPositive
    * animates from source to destination; otherwise the path is reversed.
    */
   fun getViewMoveAnimation(
      isPositive: Boolean,
      srcLocation: IntArray,
      moveView: View,
      destView: View
   ): Animation {
      val moveInfo = IntArray(4)
      val location = IntArray(2)
      moveView.getLocationInWindow(location)
      moveInfo[0] = location[0]
      moveInfo[1] = location[1]
      moveInfo[2] = moveView.width
      moveInfo[3] = moveView.height

      val destInfo = IntArray(4)
      destView.getLocationInWindow(location)
      destInfo[0] = location[0]
      destInfo[1] = location[1]
      destInfo[2] = (destView.width * destView.scaleX).toInt()
      destInfo[3] = (destView.height * destView.scaleY).toInt()
      return if (isPositive) getViewProcessAnimation(moveInfo, srcLocation, destInfo) else getViewProcessAnimation(
         moveInfo,
         destInfo,
         srcLocation
      )
   }

   /**
    * Scales use the smaller of the width and height ratios, so the view keeps its aspect ratio.
    * For example, a 100x50 start over a 200x200 view gives 0.5 and 0.25, so 0.25 is used. A zero
    * width or height in animationLocation makes the float division give infinity or NaN.
    */
   fun getViewProcessAnimation(
      animationLocation: IntArray, startLocation: IntArray,
      endLocation: IntArray
   ): Animation {
      val aniSet = AnimationSet(true)
      val fromXScale: Float =
         1.0f * startLocation[2] / animationLocation[2]
      val fromYScale: Float =
         1.0f * startLocation[3] / animationLocation[3]
      val fromXYScale = minOf(fromXScale, fromYScale)
      val toXScale: Float =
         1.0f * endLocation[2] / animationLocation[2]
      val toYScale: Float =
         1.0f * endLocation[3] / animationLocation[3]
      val toXYScale = minOf(toXScale, toYScale)
      // Pivots at the view's centre, so scaling does not shift the centre and the translation
      // alone sets where it lands.
      val scaleAnim =
         ScaleAnimation(
            fromXYScale, toXYScale, fromXYScale, toXYScale, Animation.RELATIVE_TO_SELF,
            0.5f, Animation.RELATIVE_TO_SELF, 0.5f
         )
      // Each delta is a rectangle's centre minus the animated view's own centre. A start x of 10
      // with width 100 has centre 60; against a view at 0 with width 200 (centre 100), fromX -
      // fromY is -40.
      val fromX = startLocation[0] + startLocation[2] / 2.0f
      val fromY = animationLocation[0] + animationLocation[2] / 2.0f
      val fromY2 = startLocation[1] + startLocation[3] / 2.0f
      val fromY3 =
         animationLocation[1] + animationLocation[3] / 2.0f
      val toY = endLocation[0] + endLocation[2] / 2.0f
      val toY2 = animationLocation[0] + animationLocation[2] / 2.0f
      val toY3 = endLocation[1] + endLocation[3] / 2.0f
      val toY4 =
         animationLocation[1] + animationLocation[3] / 2.0f
      val translateAnim = TranslateAnimation(
         Animation.ABSOLUTE, fromX - fromY, Animation.ABSOLUTE, toY - toY2,
         Animation.ABSOLUTE, fromY2 - fromY3, Animation.ABSOLUTE, toY3 - toY4
      )
      aniSet.addAnimation(scaleAnim)
      aniSet.addAnimation(translateAnim)
      return aniSet
   }
}
