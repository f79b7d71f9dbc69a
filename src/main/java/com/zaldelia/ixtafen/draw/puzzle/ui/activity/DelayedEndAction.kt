/*
 * Posts the end callback to the view's message queue, with a delay taken from a shared, mutable
 * duration reference.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import android.view.View
import kotlin.jvm.internal.Ref

internal class DelayedEndAction(
    private val view: View,
    private val end: () -> Unit,
    private val duration: Ref.LongRef,
) : () -> Unit {
    override fun invoke() {
        // The delay is read when invoke runs, not when the object is built: a duration of 2500
        // posts end after 500.
        view.postDelayed({ runTask(end) }, duration.element - 2000L)
    }

    @Suppress("UnusedReceiverParameter")
    private companion object {
        private fun runTask(task: () -> Unit) {
            task()
        }
    }
}
