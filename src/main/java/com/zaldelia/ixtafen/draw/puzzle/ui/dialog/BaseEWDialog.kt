/*
 * Applies window settings through WindowUtil.fixWindow after every show and dismiss; the two calls
 * differ only in the third argument, false after show and true after dismiss.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import android.content.Context
import android.view.Window
import androidx.annotation.LayoutRes
import com.zaldelia.lib.ui.dialog.BaseDialog
import com.zaldelia.utils.WindowUtil

abstract class BaseEWDialog(
    context: Context,
    @LayoutRes layoutId: Int,
    hideNavigation: Boolean = false
) : BaseDialog(context, layoutId) {

    override fun dismiss() {
        super.dismiss()
        window?.let {
            WindowUtil.fixWindow(it, 0, true, false, true)
        }
    }

    override fun show() {
        super.show()
        window?.let {
            WindowUtil.fixWindow(it, 0, false, false, true)
        }
    }
}
