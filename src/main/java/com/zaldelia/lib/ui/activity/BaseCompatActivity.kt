/*
 * Activity base that sets the subclass's layout resource as content after the parent's
 * onCreateContentView runs; subclasses only supply getLayoutId.
 */
package com.zaldelia.lib.ui.activity

import android.os.Bundle
import androidx.annotation.LayoutRes

/**
 *
 * 继承此类的布局文件在[.onCreateContentView]中设置.
 */
abstract class BaseCompatActivity : BaseActivity() {

    override fun onCreateContentView(savedInstanceState: Bundle?) {
        super.onCreateContentView(savedInstanceState)
        setContentView(getLayoutId())
    }

    @LayoutRes
    abstract override fun getLayoutId(): Int
}
