/*
 * Single-choice adapter. Clicking any bound row stores that row's position as the selection. It
 * then reports the new position, the previous position and the bean to the AdapterSelectorListener
 * passed at construction.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.lib.ui.imp.AdapterSelectorListener

/**
 * 需要做选择的adapter
 *
 */
abstract class BaseSelectorAdapter<T>(context: Context, list: List<T>, listener: AdapterSelectorListener<T>) :
    BaseAdapter<T>(context, list, listener) {
    /**
     * A value of -1 means nothing is selected, so the first click reports -1 as the previous
     * position.
     */
    private var mSelectPosition = -1
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, bean: T, position: Int) {
        // This replaces any click listener the base class set, so the hasClick callback does not
        // apply to rows bound here.
        viewHolder.itemView.setOnClickListener { v: View? ->
            val last = mSelectPosition
            mSelectPosition = position
            (mListener as AdapterSelectorListener<T>).onSelectChange(mSelectPosition, last, bean)
        }
    }

    /**
     * 刷新选择状态
     *
     * @param recyclerView r
     * @param index i
     * @param select s
     */
    open fun selectChange(recyclerView: RecyclerView, index: Int, select: Boolean) {
        // Only records the index; false leaves the stored selection unchanged, and no views are
        // refreshed here.
        if (select) mSelectPosition = index
    }

    val selectPosition: Int
        get() = mSelectPosition

    protected open fun setDefaultSelect(position: Int) {
        mSelectPosition = position
    }
}
