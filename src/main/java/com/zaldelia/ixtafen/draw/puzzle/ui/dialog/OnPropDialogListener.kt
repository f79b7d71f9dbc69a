/*
 * Callback for a prop change by type and for dialog dismissal; the dismissal callback does nothing
 * unless overridden.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

interface OnPropDialogListener {
    fun onPropChange(type: Int)
    fun onPropDialogDismiss() {}
}
