/*
 * Looks up a HomeCardAdapter.MainHolder by svgKey; the result may be null.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.ui.adapter.HomeCardAdapter

interface OnGetViewHolder {

    fun getViewHolder(svgKey: String): HomeCardAdapter.MainHolder?

}
