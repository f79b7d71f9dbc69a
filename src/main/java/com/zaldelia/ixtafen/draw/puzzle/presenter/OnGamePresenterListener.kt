/*
 * Callbacks reporting play progress with prop, clear, disconnect, timing and streak details, then
 * completion and prop use.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

interface OnGamePresenterListener {
    fun onPlayProgressChange(
        count: Int,
        progress: Int,
        useProp: Boolean,
        isClear: Boolean,
        disconnect: Boolean,
        countTime: Long,
        progressTime: Long,
        oldContinuousCount: Int,
        curContinuousCount: Int
    )

    fun onPlayComplete()
    fun onUseProp(type: Int)

}
