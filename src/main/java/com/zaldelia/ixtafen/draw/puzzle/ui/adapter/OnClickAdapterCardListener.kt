/*
 * Extends AdapterClickListener with a callback that receives an int array of lock positions.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.adapter

import com.zaldelia.lib.ui.imp.AdapterClickListener

interface OnClickAdapterCardListener<T> : AdapterClickListener<T> {
    fun onUnLockTip(lockTopPosition: IntArray)
}
