/*
 * Checks network state through PolicyHttpUtil and, when offline, shows an error dialog. The dialog
 * is either a preset NetworkErrorDialog, one built from a stored configuration lambda, or both.
 * The setters return this so they can be chained before isAvailable.
 */
package com.ixtafen.policy.builder

import android.content.Context

import com.ixtafen.policy.dialog.NetworkErrorDialog
import com.ixtafen.policy.util.PolicyHttpUtil

/**
 * 网络检测工具类
 *
 * 支持网络检测、网络未连接弹窗展示等功能
 */
@Deprecated("建议使用EwPolicySDK.networkDialogBuilder", ReplaceWith("EwPolicySDK.networkDialogBuilder(context)"))
class NetworkAvailableBuilder(private val context: Context) {

    /**
     * The preset dialog and the lambda are independent, so when both are set, showDialog shows two
     * dialogs.
     */
    private var dialog: NetworkErrorDialog? = null
    private var callback: ((NetworkErrorDialog.Builder) -> Unit)? = null

    companion object {
        // 缓存网络状态
        internal var available: Boolean = false
    }

    private fun showDialog() {
        dialog?.show()
        callback?.run {
            // Each offline check builds a new builder and a new dialog, so repeated calls create
            // repeated dialog instances.
            val builder = NetworkErrorDialog.Builder(context)
            this@run(builder)
            val dialog = builder.create()
            if (!dialog.isShowing) {
                dialog.show()
            }
        }
    }

    /**
     * 获取网络状态，如果没连接网络将自动弹出提示框
     *
     * @return 网络是否连接
     */
    fun isAvailable(): Boolean {
        val isNetAvailable = PolicyHttpUtil.getNetworkState(context)
        if (!isNetAvailable) showDialog()
        return isNetAvailable
    }

    /**
     * The lambda is stored with NetworkErrorDialog.Builder as its receiver. It is applied to a
     * fresh builder each time showDialog runs.
     */
    fun setDialogOnUnAvailable(builder: (NetworkErrorDialog.Builder.() -> Unit)): NetworkAvailableBuilder {
        callback = builder
        return this
    }

    /**
     * 网络异常时的弹窗样式
     */
    fun setDialogOnUnAvailable(dialog: NetworkErrorDialog): NetworkAvailableBuilder {
        this.dialog = dialog
        return this
    }
}
