/*
 * Wraps any object as a list entry tagged TYPE_DEFAULT.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class GameDefault(bean: Any) : GameListBean(bean, TYPE_DEFAULT)
