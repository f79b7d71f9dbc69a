/*
 * Connects the success dialog's dismiss event to a plain callback, so callers can pass a lambda.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import com.zaldelia.ixtafen.draw.puzzle.ui.dialog.OnGameSuccessDialogListener

class SuccessDialogDismissListener(
    private val end: () -> Unit,
) : OnGameSuccessDialogListener {
    override fun onSuccessDialogDismiss() {
        end()
    }
}
