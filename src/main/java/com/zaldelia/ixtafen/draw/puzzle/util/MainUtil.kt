/*
 * Picks two-color pairs by color type and paints them as radial backgrounds, either as a
 * GradientDrawable on a View or as a shader on a Paint. Both paths size the radius as height times
 * ControlPresenter.getBgColorRadiusScale(), so the same height gives the same spread in each.
 */
package com.zaldelia.ixtafen.draw.puzzle.util

import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zaldelia.ixtafen.draw.puzzle.presenter.ControlPresenter

object MainUtil {

    // 蓝色
    const val COLOR_TYPE_BLUE = 1
    // 橙色
    const val COLOR_TYPE_ORANGE = 2
    // 绿色
    const val COLOR_TYPE_GREEN = 4

    /**
     * 1蓝色，2橙色
     */
    fun getMainColors(colorType: Int) : IntArray {
        val colors: IntArray
        // Any value other than COLOR_TYPE_BLUE or COLOR_TYPE_ORANGE, including COLOR_TYPE_GREEN,
        // takes the else pair.
        when (colorType) {
            COLOR_TYPE_BLUE -> {
                colors = intArrayOf(Color.parseColor("#BAE7FE"), Color.parseColor("#6CA1D8"))
            }
            COLOR_TYPE_ORANGE -> {
                colors = intArrayOf(Color.parseColor("#FFCC8E"), Color.parseColor("#FCB06F"))
            }
            else -> {
                colors = intArrayOf(Color.parseColor("#FFBAA1"), Color.parseColor("#FF8578"))
            }
        }
        return colors
    }

    /**
     * 设置背景颜色
     */
    fun setMainBgDrawable(view:View,
                                  height:Int,
                                  colors: IntArray) {
        val gradientDrawable = GradientDrawable()
        gradientDrawable.colors = colors
        gradientDrawable.shape = GradientDrawable.RECTANGLE
        // The radius is in pixels; for example, with a scale of 1.5 a height of 400 gives a radius
        // of 600.
        gradientDrawable.gradientRadius = height * ControlPresenter.getBgColorRadiusScale()
        gradientDrawable.gradientType = GradientDrawable.RADIAL_GRADIENT
        view.background = gradientDrawable
    }

    fun setRadialBg(paint: Paint, width: Float, height: Float, colors: IntArray) {
        // The gradient is centered on the given area. Positions are null, so the colors spread
        // evenly from center to radius, and CLAMP repeats the last color beyond the radius.
        paint.shader = RadialGradient(width / 2, height / 2,
            height * ControlPresenter.getBgColorRadiusScale(), colors, null, Shader.TileMode.CLAMP)
    }

    /**
     * With isTrouble false this returns the same pairs as the single-argument overload. With
     * isTrouble true both entries are equal, so the gradient draws as one flat color.
     */
    fun getMainColors(colorType: Int, isTrouble: Boolean): IntArray {
        val colors: IntArray
        when (colorType) {
            COLOR_TYPE_BLUE -> {
                colors = if (isTrouble) intArrayOf(Color.parseColor("#527CB2"), Color.parseColor("#527CB2"))
                        else intArrayOf(Color.parseColor("#BAE7FE"), Color.parseColor("#6CA1D8"))
            }
            COLOR_TYPE_ORANGE -> {
                colors = if (isTrouble) intArrayOf(Color.parseColor("#F2A252"), Color.parseColor("#F2A252"))
                        else intArrayOf(Color.parseColor("#FFCC8E"), Color.parseColor("#FCB06F"))
            }
            else -> {
                colors = if (isTrouble) intArrayOf(Color.parseColor("#E87171"), Color.parseColor("#E87171"))
                        else intArrayOf(Color.parseColor("#FFBAA1"), Color.parseColor("#FF8578"))
            }
        }
        return colors
    }

    fun getTagViewInfo(recyclerView: RecyclerView, childPosition:Int):IntArray? {
        return null
    }

    fun getImageViewInfo(recyclerView: RecyclerView, childPosition:Int):IntArray? {
        return null
    }

    fun getTitleViewInfo(recyclerView: RecyclerView, childPosition:Int):IntArray? {
        return null
    }

    fun getItemViewInfo(recyclerView: RecyclerView, childPosition:Int):IntArray? {
        return null
    }

}
