/*
 * Single callback invoked when the success dialog is dismissed.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 成功回调
 */
interface OnGameSuccessDialogListener {
    fun onSuccessDialogDismiss()
}
