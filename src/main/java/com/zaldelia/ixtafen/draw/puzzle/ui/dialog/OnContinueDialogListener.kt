package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

/**
 * 接着作画
 */
interface OnContinueDialogListener {
    /**
     * 获得广告奖励
     */
    fun onContinueDialogRewarded()

    /**
     * 从头再来
     */
    fun onContinueDialogRestart()

    /**
     * 倒计时结束
     */
    fun onContinueTimeDownEnd()
}
