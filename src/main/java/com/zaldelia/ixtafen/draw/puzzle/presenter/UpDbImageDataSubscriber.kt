package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

/**
 * An object expression, not a class: RxJavaCreate starts subscribe on the io thread from its own
 * constructor, before a subclass's properties are set, while captured values are set first.
 */
fun UpDbImageDataSubscriber(svgKey: String, score: Int): RxJavaCreate<Boolean> = object : RxJavaCreate<Boolean>() {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        super.subscribe(emitter)
        val svgInfo = SvgSQLHelper.getInstance().getSvgInfo(svgKey)
        // Score is overwritten unconditionally, even when lower than the stored one.
        svgInfo.score = score

        // wordScore only ever rises here.
        if (svgInfo.wordScore < score) {
            svgInfo.wordScore = score
        }
        svgInfo.isPlay = true
        SvgSQLHelper.getInstance().upPlayState(svgKey, svgInfo.isPlay, svgInfo.score, svgInfo.wordScore)
        // Completes without emitting a value.
        emitter.onComplete()
    }
}
