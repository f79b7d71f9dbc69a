/*
 * Builds a fresh GameResPresenter on every call, as a no-argument factory.
 */
package com.zaldelia.ixtafen.draw.puzzle.presenter

object GameResPresenterCreator : Function0<GameResPresenter> {
    override fun invoke(): GameResPresenter {
        return GameResPresenter()
    }
}
