package com.zaldelia.ixtafen.draw.puzzle.timer

/**
 * Callbacks from VariableTimeDown, delivered on the main thread.
 */
interface OnTimeDownListener {
    /**
     * 倒计时回调
     *
     * @param countTime 倒计时时间
     * @param progressTime 当前倒计时进度数值，递增的时间
     */
    fun onTimeChange(
        countTime: Long,
        progressTime: Long
    )

    /**
     * 倒计时结束回调
     */
    fun onTimeOver(countTime: Long)

}
