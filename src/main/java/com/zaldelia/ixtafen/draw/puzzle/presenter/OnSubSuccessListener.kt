/*
 * Single callback that takes showAnim and returns a Boolean.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

interface OnSubSuccessListener {
    fun onSubSuccess(showAnim: Boolean): Boolean
}
