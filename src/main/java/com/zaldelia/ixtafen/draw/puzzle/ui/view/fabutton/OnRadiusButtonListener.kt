/*
 * Callback that receives a changed radius padding value as Float.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.fabutton

interface OnRadiusButtonListener {
    fun onRadiusPaddingChange(padding: Float)
}
