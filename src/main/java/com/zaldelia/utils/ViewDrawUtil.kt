/*
 * Draws a view tree onto an arbitrary canvas by hand, shifting the canvas to each child's
 * accumulated left and top instead of relying on normal view drawing. drawViewGroup walks the
 * children recursively, sends leaf views to drawView, and notifies an optional listener before
 * descending into each nested group. Each draw is wrapped in save and restore, so offsets never
 * leak between siblings.
 */
package com.zaldelia.utils

import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup

object ViewDrawUtil {
    /**
     * The drawable paints within its own bounds, shifted by the offset; restore undoes the
     * translation for later draws.
     */
    fun drawDrawable(canvas: Canvas, drawable: Drawable, offsetX: Float, offsetY: Float) {
        //保存画布
        canvas.save()
        //canvas平移到指定位置  移动绘制原点
        canvas.translate(offsetX, offsetY)
        drawable.draw(canvas)//绘制
        //恢复画布
        canvas.restore()
    }

    fun drawView(canvas: Canvas, view: View, offsetX: Float, offsetY: Float) {
        //保存画布
        canvas.save()
        //canvas平移到指定位置  移动绘制原点
        canvas.translate(offsetX, offsetY)
        view.draw(canvas)
        //恢复画布
        canvas.restore()
    }

    /**
     * Called with the canvas and an offset just before a nested group's children are drawn, so
     * callers can paint something beneath them.
     */
    interface OnDrawViewListener {
        fun onDrawViewGroupBefore(canvas: Canvas, viewGroup: ViewGroup, offsetX: Float, offsetY: Float)
    }

    fun drawViewGroup(canvas: Canvas, viewGroup: ViewGroup, offsetX: Float, offsetY: Float,
        listener: OnDrawViewListener?) {
        // Uses the group's current child count.
        drawViewGroup(canvas, viewGroup, offsetX, offsetY, viewGroup.childCount, listener)
    }

    /**
     * 递归遍历所有view
     */
    fun drawViewGroup(canvas: Canvas, viewGroup: ViewGroup, offsetX: Float, offsetY: Float,
        childCount: Int, listener: OnDrawViewListener?) {
        // Offsets add up down the tree: a group with left 20 under offset 10, holding a child with
        // left 5, draws that child at 35. Scroll and translation values are not added.
        for (i in 0 until childCount) {
            val childAt = viewGroup.getChildAt(i)
            if (childAt is ViewGroup) {
                if (listener != null) {
                    val view = childAt as ViewGroup
                    // Receives the parent viewGroup together with the nested child's offset.
                    listener.onDrawViewGroupBefore(
                        canvas, viewGroup, offsetX + view.left, offsetY + view.top
                    )
                }

                val child = childAt as ViewGroup
                // A nested group is never drawn itself; only its leaf descendants are passed to
                // drawView.
                drawViewGroup(canvas,
                    child,
                    offsetX + child.left,
                    offsetY + child.top,
                    listener)
            } else {
                drawView(canvas, childAt, offsetX + childAt.left, offsetY + childAt.top)
            }
        }
    }
}
