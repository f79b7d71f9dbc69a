package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 暂停回调
 */
interface OnGamePauseDialogListener {
    /**
     * 继续游戏
     */
    fun onPauseDialogContinue() {}

    /**
     * 重新开始游戏
     */
    fun onPauseDialogRestart()

    /**
     * 返回主页
     */
    fun onPauseDialogHome()
}
