/*
 * Fragment base whose content view is inflated from the layout resource the subclass returns.
 */
package com.zaldelia.lib.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

/**
 *
 * 继承此类的布局文件在[.setContentView]中返回.
 */
abstract class BaseV4CompatFragment : BaseV4Fragment() {

    override fun setContentView(layoutInflater: LayoutInflater?, viewGroup: ViewGroup?,
                                savedInstanceState: Bundle?): View {
        // attachToRoot is false so the returned view is not added to the container here. A null
        // inflater throws NullPointerException.
        return layoutInflater!!.inflate(layoutId, viewGroup, false)
    }

    @LayoutRes
    abstract override fun getLayoutId(): Int
}
