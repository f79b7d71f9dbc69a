/*
 * Callbacks from path play for scores, completion, prop use, steps, config, grid, scale and setup,
 * plus a query for the game's safe area.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

interface OnGamePathPresenterListener {
    fun getGameSafeArea(): DoubleArray

    fun onPlayProgressChange(
        curContinuousCount: Int,
        baseScore: Int,
        extraScore: Int,
    )

    fun onPlayComplete(isSuccess: Boolean)

    fun onWordScoreChange()

    fun onUseProp(type: Int)

    fun onStepChange()

    fun onConfigChange()

    fun onInitResult(count: Int)

    fun onLineGridChange(gridCount: Int)

    fun onScaleEnd(scale: Double)

    fun onClearScore(baseScore: Int)

}
