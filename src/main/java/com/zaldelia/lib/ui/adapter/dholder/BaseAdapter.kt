/*
 * Base RecyclerView adapter that splits positions into two kinds. Positions below the list size
 * have a bean, and subclasses bind them through the abstract onBindViewHolder. Any later
 * positions, which exist only when getListCount is overridden above the list size, are extra
 * layout items and go to onBindUnKnowViewHolder. Click and long-click handlers are attached only
 * when hasClick or hasLongClick returns true. notifyViewHolder lets a subclass refresh a visible
 * row in place before falling back to notifyItemChanged.
 */
package com.zaldelia.lib.ui.adapter.dholder

import android.content.Context
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zaldelia.lib.ui.imp.AdapterClickListener

/**
 * 封装viewHolder替换findViewById 避免重复获取
 *
 */
abstract class BaseAdapter<T>(private val mContext: Context, private val mList: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Must be non-null whenever hasClick or hasLongClick returns true, because the handlers
     * dereference it with !!.
     */
    var mListener: AdapterClickListener<T>? = null
        protected set

    constructor(context: Context, list: List<T>, listener: AdapterClickListener<T>) : this(context, list) {
        mListener = listener
    }

    protected val context: Context
        get() = mContext

    /**
     * If getListCount is overridden to return 4 while the list holds 3 beans, position 3 becomes
     * an extra layout item.
     */
    override fun getItemCount(): Int {
        return getListCount()
    }

    override fun getItemViewType(position: Int): Int {
        // Only positions that have a bean reach getItemBeanType; an empty list or a trailing extra
        // position gets RecyclerView's default type, 0.
        return if (!mList.isNullOrEmpty() && position < mList.size) getItemBeanType(mList[position], position) else super.getItemViewType(
            position
        )
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // Positions at or beyond mList.size are extra layout items with no bean, so they get the
        // position-only click and onBindUnKnowViewHolder.
        if (position < mList.size) {
            val bean = mList[position]
            if (hasClick()) {
                // The lambda captures this bean and position, and each rebind replaces the
                // listener, so a recycled view always reports the item it currently shows.
                viewHolder.itemView.setOnClickListener { v: View? ->
                    mListener!!.onAdapterClickItem(
                        bean,
                        position
                    )
                }
            }
            if (hasLongClick()) {
                viewHolder.itemView.setOnLongClickListener { v: View? ->
                    mListener!!.onAdapterLongClickItem(
                        bean,
                        position
                    )
                    // Returning true consumes the long press, so the normal click is not also
                    // fired.
                    true
                }
            }
            onBindViewHolder(viewHolder, bean, position)
        } else {
            // Extra items get only the position-only click callback; no long-click is attached for
            // them.
            if (hasClick()) viewHolder.itemView.setOnClickListener { v: View? ->
                mListener!!.onAdapterClickItem(
                    position
                )
            }
            onBindUnKnowViewHolder(viewHolder, position)
        }
    }

    /**
     * Called for every in-range position after the click listeners are set; implementations fill
     * the holder from the bean.
     */
    abstract fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, bean: T, position: Int)
    fun getHolderViewInfo(recyclerView: RecyclerView, position: Int): IntArray? {
        // The lookup returns null when no holder is laid out at that position, for example when
        // the row is off screen.
        return getHolderViewInfo(recyclerView.findViewHolderForLayoutPosition(position))
    }

    /**
     * 如果需要 使用这个api获取viewHolder对应的View的location 请重写当前方法返回一组坐标即可
     * @param viewHolder viewHolder
     */
    protected open fun getHolderViewInfo(viewHolder: RecyclerView.ViewHolder?): IntArray? {
        return null
    }

    /**
     * 重写会自动替换notifyItemChange，具体的刷新动作在当前方法重写
     * @param viewHolder viewHolder
     * @param bean bean
     * @param position position
     * @return 返回true 不会调用notifyItemChange fals则会调用
     */
    protected open fun notifyViewHolder(viewHolder: RecyclerView.ViewHolder?, bean: T, position: Int): Boolean {
        return false
    }

    /**
     * 刷新越界的item（布局的item），返回true则不会调用notifyItemChange
     */
    protected open fun notifyViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int): Boolean {
        return false
    }

    fun notifyViewHolder(recyclerView: RecyclerView, position: Int) {
        // The holder may be null for a row that is not laid out, so notifyViewHolder overrides
        // must accept null.
        val viewHolder = recyclerView.findViewHolderForLayoutPosition(position)
        if (position < mList.size) {
            // The subclass gets the first chance to update the holder directly; a full
            // notifyItemChanged rebind happens only when its override returns false.
            if (!notifyViewHolder(viewHolder, mList[position], position)) notifyItemChanged(position)
        } else {
            if (!notifyViewHolder(viewHolder, position)) notifyItemChanged(position)
        }
    }

    /**
     * 是否有点击事件
     * @return 默认false 不会调用点击回调 返回true需要重写 onAdapterClickItem
     */
    protected open fun hasClick(): Boolean {
        return false
    }

    /**
     * 是否有长按事件
     * @return 默认false 不会调用长按回调 返回true需要重写 onAdapterLongClickItem
     */
    protected open fun hasLongClick(): Boolean {
        return false
    }

    /**
     * 重写该方法去返回当前item的布局类型，非必要不重写
     * 同时需要在 onBindViewHolder() 重写 onBindUnKnowViewHolder();返回其他的viewHolder
     * @param bean bean
     * @param position position
     * @return 返回一组复杂的type 默认展示一个组合布局
     */
    protected open fun getItemBeanType(bean: T, position: Int): Int {
        // The default returns 0 for every position, giving a single view type.
        return super.getItemViewType(position)
    }

    /**
     * 复杂布局 返回一个其他的ViewHolder 该ViewHolder不是[BaseAdapter.onBindViewHolder]返回的
     * 同时需要重写[BaseAdapter.getItemBeanType]自定义itemViewType
     * @param viewHolder vh
     * @param position pos
     */
    open fun onBindUnKnowViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {}

    /**
     * 获取当前的item数量（除去布局的保底item 其它的不包含)
     * @return
     */
    protected open fun getListCount(): Int {
        // Override this to append extra layout items after the beans; every position at or past
        // the list size is then routed to the no-bean paths.
        return mList.size
    }
}
