/*
 * A click listener that adds a selection callback carrying the new and previous positions.
 */
package com.zaldelia.lib.ui.imp

/**
 * 单选事件
 *
 */
interface AdapterSelectorListener<T> : AdapterClickListener<T> {
    fun onSelectChange(selectIndex: Int, lastIndex: Int, obj: T)
}
