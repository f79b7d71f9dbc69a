/*
 * Each invocation returns a new empty ArrayList, so no two callers share a list.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

internal object RunnableListFactory : Function0<MutableList<Runnable>> {
    override fun invoke(): MutableList<Runnable> = ArrayList()
}
