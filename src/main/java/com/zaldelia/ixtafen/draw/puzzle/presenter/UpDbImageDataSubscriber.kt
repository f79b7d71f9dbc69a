package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

class UpDbImageDataSubscriber(private val svgKey: String, private val score: Int) : RxJavaCreate<Boolean>() {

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
