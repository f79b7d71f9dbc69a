/*
 * Wraps any object as a list entry tagged TYPE_AD.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class GameAD(bean: Any) : GameListBean(bean, TYPE_AD)
