package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 失败回调
 */
interface OnGameFailDialogListener {
    /**
     * 重新开始
     */
    fun onFailDialogRestart()

    /**
     * 返回主页
     */
    fun onFailDialogHome()
}
