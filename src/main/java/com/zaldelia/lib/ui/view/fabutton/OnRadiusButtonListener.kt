/*
 * Callback that receives the round button's padding value.
 */
package com.zaldelia.lib.ui.view.fabutton

/**
 * 圆形按钮的监听器
 *
 */
interface OnRadiusButtonListener {
    fun onRadiusPaddingChange(padding: Float)
}
