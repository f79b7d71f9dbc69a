/*
 * A ViewHolder base that inflates the given layout against the parent without attaching it, and
 * lets callers force the item view's width and height.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

/**
 * 封装viewHolder
 *
 */
abstract class BaseCompatHolder(context: Context, group: ViewGroup?, layoutID: Int) :
    RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layoutID, group, false)) {
    fun setItemViewSize(width: Int, height: Int) {
        val lp = itemView.layoutParams
        lp.width = width
        lp.height = height
        // Reassigning the params is what makes the view request a new layout.
        itemView.layoutParams = lp
    }
}
