/*
 * Callback that receives the chosen ConfigBean when a custom setting changes.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.dialog

import com.zaldelia.ixtafen.draw.puzzle.model.ConfigBean

interface OnCustomChangeListener {
    fun onCustomChange(bean: ConfigBean)
}
