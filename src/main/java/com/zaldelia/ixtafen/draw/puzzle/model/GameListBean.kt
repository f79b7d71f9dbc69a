/*
 * Holds an untyped payload plus a type tag that GameDefault and GameAD fix.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

open class GameListBean(var bean: Any, val type: Int) {

    companion object {
        const val TYPE_DEFAULT = 1//列表默认
        const val TYPE_AD = 2//列表广告

    }

}
