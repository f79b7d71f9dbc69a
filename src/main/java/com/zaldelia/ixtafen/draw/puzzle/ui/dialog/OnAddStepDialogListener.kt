/*
 * Callbacks from the add-steps dialog: granting steps with a state, and dismissal.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 加步数监听
 */
interface OnAddStepDialogListener {
    fun onAddStep(dialogState: Int)

    /**
     * 弹窗消失
     */
    fun onAddStepDialogDismiss()
}
