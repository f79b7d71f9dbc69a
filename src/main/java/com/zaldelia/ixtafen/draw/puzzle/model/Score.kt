/*
 * Mutable score attached to an immutable key string.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class Score(val key: String, var score: Int)
