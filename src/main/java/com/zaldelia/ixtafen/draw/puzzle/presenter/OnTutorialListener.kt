/*
 * Tutorial callbacks for progress, completion, grid, setup and eraser position, plus a query for
 * the safe area.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

interface OnTutorialListener {
    fun onGameProgressChange(count: Int, progress: Int)

    fun onComplete()

    fun getGameSafeArea(): DoubleArray

    fun onLineGridChange(gridCount: Int)

    fun onInitResult(imageCount: Int)

    fun onEraserPosition(position: DoubleArray)
}
