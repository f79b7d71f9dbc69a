/*
 * Receives flash progress from FaAnimationManager; the default implementation ignores it.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.view.fabutton

interface OnFaAnimationListener {

    fun onFlashAnimation(progress: Float) {

    }

}
