package com.zaldelia.lib.ui.imp

/**
 * Every method has an empty default, so implementations override only the events they need.
 */
interface AdapterClickListener<T> {
    /**
     * 点击一个item position 越界[getListCount] 一般是布局的item
     *
     * @param position p
     */
    fun onAdapterClickItem(position: Int) {}

    /**
     * 点击一个item
     *
     * @param obj b
     */
    fun onAdapterClickItem(obj: T, position: Int) {}

    /**
     * 长按一个item
     *
     * @param obj b
     * @param position p
     */
    fun onAdapterLongClickItem(obj: T, position: Int) {}
}
