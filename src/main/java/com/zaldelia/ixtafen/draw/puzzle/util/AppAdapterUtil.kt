package com.zaldelia.ixtafen.draw.puzzle.util

import android.view.View
import android.view.ViewGroup
import com.zaldelia.utils.ScreenUtils

/**
 * Sizes views to the screen: a phone ratio and a pad ratio of the screen width (or of a given
 * width), times a scale; margins in dp, with a phone and a pad value.
 */
object AppAdapterUtil {

    private fun ratio(phone: Float, pad: Float) = if (ScreenUtils.isPad()) pad else phone

    fun adapterWidth(view: View, phone: Float, scale: Float, pad: Float) {
        adapterWidth(view, ScreenUtils.getScreenWidth(), phone, scale, pad)
    }

    fun adapterWidth(view: View, width: Int, phone: Float, scale: Float, pad: Float) {
        // For example, a width of 1080 with ratio 0.8 and scale 0.5 gives 432 px, truncated.
        setViewWidth(view, (width * ratio(phone, pad) * scale).toInt())
    }

    /** Width and height both from the screen width. */
    fun adapterSize(
        view: View, widthPhone: Float, widthScale: Float, widthPad: Float,
        heightPhone: Float, heightScale: Float, heightPad: Float
    ) {
        val screenWidth = ScreenUtils.getScreenWidth()
        setViewSize(
            view,
            (screenWidth * ratio(widthPhone, widthPad) * widthScale).toInt(),
            (screenWidth * ratio(heightPhone, heightPad) * heightScale).toInt()
        )
    }

    fun adapterTopMargin(view: View, phoneDp: Float, padDp: Float) {
        // The dp value is converted to px here, because the Float overload takes px.
        adapterTopMargin(view, ScreenUtils.dip2px(ratio(phoneDp, padDp)))
    }

    fun adapterTopMargin(view: View, margin: Float) {
        // Views whose params carry no margins are left unchanged.
        val params = view.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        params.topMargin = margin.toInt()
        view.layoutParams = params
    }

    fun setViewHeight(view: View, height: Int) {
        // A view with no layout params yet is left unchanged. Setting the params again makes the
        // view lay out anew.
        val params = view.layoutParams ?: return
        params.height = height
        view.layoutParams = params
    }

    private fun setViewWidth(view: View, width: Int) {
        val params = view.layoutParams ?: return
        params.width = width
        view.layoutParams = params
    }

    fun setViewSize(view: View, width: Int, height: Int) {
        val params = view.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
