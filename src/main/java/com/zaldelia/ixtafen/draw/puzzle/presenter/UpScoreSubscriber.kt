package com.zaldelia.ixtafen.draw.puzzle.presenter

import android.content.Context

import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

/**
 * An object expression, not a class: RxJavaCreate starts subscribe on the io thread from its own
 * constructor, before a subclass's properties are set, while captured values are set first.
 */
fun UpScoreSubscriber(svgKey: String, score: Int, context: Context, levelType: Int): RxJavaCreate<Boolean> = object : RxJavaCreate<Boolean>() {

    override fun subscribe(emitter: ObservableEmitter<Boolean>) {
        super.subscribe(emitter)

        val svgInfo = SvgSQLHelper.getInstance().getSvgInfo(svgKey)

        // 更新分数
        if (svgInfo.score < score) {
            svgInfo.score = score
            if (svgInfo.wordScore < score) {
                svgInfo.wordScore = score
            }
            svgInfo.isPlay = true
            // Emits the result of the database update; the broadcast in onNext depends on it.
            emitter.onNext(SvgSQLHelper.getInstance().upPlayState(svgKey, svgInfo.isPlay, svgInfo.score, svgInfo.wordScore))
        } else {
            emitter.onNext(false)
        }
        emitter.onComplete()
    }

    override fun onNext(o: Boolean) {
        super.onNext(o)
        if (o) {
            // Broadcasts only after a successful update, carrying the new score.
            MainPresenter.sendUpListBroadcast(context, svgKey, levelType, score)
        }
    }

}
