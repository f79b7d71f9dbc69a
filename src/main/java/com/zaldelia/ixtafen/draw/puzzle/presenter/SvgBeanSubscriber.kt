package com.zaldelia.ixtafen.draw.puzzle.presenter

import com.zaldelia.ixtafen.draw.puzzle.database.SvgSQLHelper
import com.zaldelia.ixtafen.draw.puzzle.model.ImageBean
import com.zaldelia.utils.rxjava.RxJavaCreate

import io.reactivex.ObservableEmitter

/**
 * An object expression, not a class: RxJavaCreate starts subscribe on the io thread from its own
 * constructor, before a subclass's properties are set, while captured values are set first.
 */
fun SvgBeanSubscriber(gameKey: String, end: (ImageBean) -> Unit): RxJavaCreate<ImageBean> =
    object : RxJavaCreate<ImageBean>() {

    /**
     * Emits exactly one ImageBean for gameKey and then completes.
     */
    override fun subscribe(emitter: ObservableEmitter<ImageBean>) {
        super.subscribe(emitter)
        emitter.onNext(SvgSQLHelper.getInstance().getSvgInfo(gameKey))
        emitter.onComplete()
    }

    /**
     * Forwards each emitted bean to the end callback after the base handling.
     */
    override fun onNext(o: ImageBean) {
        super.onNext(o)
        end.invoke(o)
    }
}
