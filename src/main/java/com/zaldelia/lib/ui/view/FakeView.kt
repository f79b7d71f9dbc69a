/*
 * Shows a layout inside a host ViewGroup that the caller supplies, and gives it show/hide control
 * and filtered click handling. The constructor inflates the content through setContentView, then
 * runs the find, view, data and listener hooks in that order. Showing adds the root view to the
 * host as its last child, and hiding removes it. Whether it is showing is read from the host's
 * children, so no separate flag is kept. Clicks from registered views pass through ClickEventUtils
 * before they reach onUnDoubleClickView.
 */
package com.zaldelia.lib.ui.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.IdRes
import com.zaldelia.utils.ClickEventUtils

abstract class FakeView(val mContext: Context, val mViewGroup: ViewGroup) : View.OnClickListener {

    /**
     * 获得根View
     * @return 根View
     */
    val mDecorView: View

    /**
     * The hooks run from the base constructor, before subclass property initializers, so overrides
     * cannot rely on subclass fields that are initialized in their declarations.
     */
    init {
        val inflater = LayoutInflater.from(mContext)
        // mDecorView must be set before the hooks run, because onFindView and the other hooks look
        // up views through it.
        mDecorView = setContentView(inflater, mViewGroup)

        onFindView()
        onInitView()
        onInitData()
        onInitListener()
    }


    /*************************************************************************** 抽象方法*/

    /**
     * 设置内容View
     * @param layoutInflater [android.view.LayoutInflater]
     * @param viewGroup [android.view.ViewGroup]
     */
    abstract fun setContentView(layoutInflater: LayoutInflater, viewGroup: ViewGroup): View

    /*************************************************************************** 生命周期*/

    protected open fun onFindView() {

    }

    protected open fun onInitView() {

    }

    protected open fun onInitData() {

    }

    protected open fun onInitListener() {

    }

    /**
     * Called from onClick only when ClickEventUtils.doubleEventView returns false for the clicked
     * view's id.
     */
    protected open fun onUnDoubleClickView(view: View) {

    }

    /*************************************************************************** 显示/隐藏*/

    /**
     * 显示FakeView
     */
    open fun show() {
        var layoutParams: ViewGroup.LayoutParams? = mDecorView.layoutParams
        if (layoutParams == null) {
            // -1 is MATCH_PARENT, so a root with no params fills the host in both directions.
            layoutParams = ViewGroup.LayoutParams(-1, -1)
        }

        // The view is removed first, so calling show again moves it to the top of the host's
        // children rather than adding it twice.
        if (mViewGroup.indexOfChild(mDecorView) != -1) {
            mViewGroup.removeView(mDecorView)
        }
        mViewGroup.addView(mDecorView, mViewGroup.childCount, layoutParams)
    }

    /**
     * 隐藏FakeView
     */
    open fun dismiss() {
        if (mViewGroup.indexOfChild(mDecorView) != -1) {
            mViewGroup.removeView(mDecorView)
        }
    }

    /**
     * 是否显示
     * @return true正在显示，否则没显示
     */
    fun isShowing(): Boolean {
        // The result is true only while mDecorView is a direct child of mViewGroup.
        return mViewGroup.indexOfChild(mDecorView) != -1
    }

    /***************************************************************************findView*/

    fun <T : View> findViewById(@IdRes id: Int): T {
        return mDecorView.findViewById(id)
    }

    /*************************************************************************** 点击事件*/

    override fun onClick(v: View) {
        if (!ClickEventUtils.doubleEventView(v.id)) {
            onUnDoubleClickView(v)
        }
    }

    fun addClickListener(view: View) {
        view.setOnClickListener(this)
    }

    /**
     * 添加点击事件
     *
     * @param viewId view的Id
     */
    protected fun addClickListener(viewId: Int) {
        // The id is looked up only under mDecorView.
        addClickListener(mDecorView.findViewById<View>(viewId))
    }

    /**
     * 添加多个view的Id的点击事件
     *
     * @param viewId View的Id集合
     */
    protected fun addClickListener(vararg viewId: Int) {
        for (id in viewId) {
            addClickListener(id)
        }
    }

    /**
     * 添加多个view的点击事件
     *
     * @param views View集合
     */
    protected fun addClickListener(vararg views: View) {
        for (view in views) {
            addClickListener(view)
        }
    }
}
