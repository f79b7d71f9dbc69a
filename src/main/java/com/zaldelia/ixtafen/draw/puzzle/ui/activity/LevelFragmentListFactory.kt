/*
 * Builds the three home pager pages, LevelFragments for level types 1, 2 and 4, in that order;
 * MainActivity relies on index 0/1/2 mapping to those types.
 */
package com.zaldelia.ixtafen.draw.puzzle.ui.activity

import androidx.fragment.app.Fragment

import com.zaldelia.ixtafen.draw.puzzle.ui.fragment.LevelFragment
import com.zaldelia.lib.ui.adapter.fgm.TagObject

internal object LevelFragmentListFactory: () -> List<TagObject<Fragment?>>{

    override fun invoke(): List<TagObject<Fragment?>> {
        return listOf(
            TagObject(LevelFragment.getLevelFragment(1)),
            TagObject(LevelFragment.getLevelFragment(2)),
            TagObject(LevelFragment.getLevelFragment(4))
        )
    }
}
