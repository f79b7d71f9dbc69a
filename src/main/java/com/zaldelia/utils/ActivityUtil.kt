package com.zaldelia.utils

import androidx.fragment.app.FragmentManager

object ActivityUtil {
    /** Removes every fragment the manager holds, such as those restored with a recreated activity. */
    @JvmStatic
    fun clearFragment(fragmentManager: FragmentManager) {
        val fragments = fragmentManager.fragments
        // An empty manager needs no transaction.
        if (fragments.isEmpty()) return
        val transaction = fragmentManager.beginTransaction()
        for (fragment in fragments) transaction.remove(fragment)
        // This commits at once, and it is allowed even after the state was saved.
        transaction.commitNowAllowingStateLoss()
    }
}
