package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 获取金币
 */
interface OnGoldDialogListener {
    /**
     * 金币发生改变
     */
    fun onGoldChange()
}
