package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.graphics.Bitmap

/**
 * Adapts a two-arg callback to a one-arg bitmap callback, ignoring the first argument.
 */
internal class BitmapResultCallback(
    private val end: (Bitmap?) -> Unit
) : Function2<Any, Bitmap?, Unit> {
    /**
     * The first argument is dropped. A null bitmap is passed through unchanged.
     */
    override fun invoke(unused: Any, bitmap: Bitmap?) {
        end(bitmap)
    }
}
