/*
 * Callback that AdornTabLayout fires with a tab's index when one of its generated tab views is
 * tapped.
 */
package com.zaldelia.lib.ui.tab

interface OnTabChangeListener {

    fun onTabChange(position: Int)
}
