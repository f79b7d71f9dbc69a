/*
 * Callbacks for progress, scaling, grid and setup results, plus a background color query; only
 * onInitGameParams has an empty default body.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

interface OnControlListener {
    fun onGameProgressChange(
        count: Int,
        progress: Int,
        pathLength: Int,
        location: DoubleArray
    )

    fun getBgColor(): IntArray
    fun onScaleEnd(scale: Double)
    fun onLineGridChange(gridCount: Int)
    fun onInitResult(count: Int, pathCountLength: Int)

    fun onInitGameParams(params: MutableMap<String, Any>) {

    }
}
