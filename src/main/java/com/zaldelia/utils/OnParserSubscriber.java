/*
 * Adapts an RxJava Observer to two callbacks: each onNext value goes to onParserSuccess and an
 * error goes to onParserFail, while subscription and completion are ignored.
 */
package com.zaldelia.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class OnParserSubscriber<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        onParserSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        onParserFail(e);
    }

    @Override
    public void onComplete() {

    }

    protected abstract void onParserSuccess(T t);

    protected abstract void onParserFail(Throwable e);
}
