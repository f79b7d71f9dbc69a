/*
 * Draws its image with anti-aliasing and bitmap filtering switched off, so a scaled-up picture
 * keeps hard square pixel edges.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

class PixelImageView(context: Context, attrs: AttributeSet?) :
    AppCompatImageView(context, attrs, 0) {

    override fun onDraw(canvas: Canvas) {
        canvas.drawFilter = mFilter
        super.onDraw(canvas)
        // Turns both flags back on for anything drawn later on the same canvas; both filters are
        // shared by every instance.
        canvas.drawFilter = mSetFilter
    }

    companion object {
        private val mFilter: PaintFlagsDrawFilter =
            PaintFlagsDrawFilter(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG, 0)
        private val mSetFilter: PaintFlagsDrawFilter =
            PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    }

}
