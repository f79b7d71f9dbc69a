/*
 * User id with high score; the no-argument constructor leaves an empty id and zero.
 */
package com.zaldelia.ixtafen.draw.puzzle.model

class Records {
    var user_id: String = ""
    var high_score: Int = 0

    constructor(){}

    constructor(user_id: String, high_score: Int) {
        this.user_id = user_id
        this.high_score = high_score
    }
}
