/*
 * Callback that lets a caller replace the default pressed-state padding and drawable change.
 */
package com.zaldelia.ixtafen.draw.puzzle.listener

interface OnTouchChangeListener {
    /**
     * @return false表示ButtonTouchClickListener默认处理，true表示自定义处理
     */
    fun onTouchChange(isPress: Boolean, paddingTop: Int): Boolean
}
