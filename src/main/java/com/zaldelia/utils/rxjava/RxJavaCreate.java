/*
 * Runs the work in subscribe on a background scheduler and delivers its results on the Android
 * main thread. Each constructor builds an Observable from subscribe and subscribes to it at once,
 * so creating an object starts the work. The public constructor forwards events to the caller's
 * Observer, while the protected ones forward them to the overridable hooks onSubscribe, onNext,
 * onError and onComplete. safeSubscribe guards the observer so exceptions thrown from its
 * callbacks do not escape to the emitting thread.
 */
package com.zaldelia.utils.rxjava;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;

import org.json.JSONException;

public class RxJavaCreate<T> {

    public RxJavaCreate(Observer<T> observer){
        // Scheduled on Schedulers.io(); the given observer receives every event, and the hook
        // methods of this class are not called.
        Observable.create(this::subscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(observer);
    }

    protected RxJavaCreate() {
        // Subscription happens inside this constructor, before any subclass constructor body has
        // run, so subscribe and the hooks should not rely on fields that body sets.
        Observable.create(this::subscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        RxJavaCreate.this.onSubscribe(disposable);
                    }

                    @Override
                    public void onNext(Object t) {
                        RxJavaCreate.this.onNext((T)t);
                    }

                    @Override
                    public void onError(Throwable t) {
                        RxJavaCreate.this.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        RxJavaCreate.this.onComplete();
                    }
                });
    }

    /**
     * Same as the no-argument constructor but runs subscribe on the given scheduler instead of
     * Schedulers.io().
     */
    protected RxJavaCreate(Scheduler scheduler) {
        Observable.create(this::subscribe)
                .subscribeOn(scheduler)
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable disposable) {
                        RxJavaCreate.this.onSubscribe(disposable);
                    }

                    @Override
                    public void onNext(Object t) {
                        RxJavaCreate.this.onNext((T)t);
                    }

                    @Override
                    public void onError(Throwable t) {
                        RxJavaCreate.this.onError(t);
                    }

                    @Override
                    public void onComplete() {
                        RxJavaCreate.this.onComplete();
                    }
                });
    }

    /**
     * Receives the Disposable of the running subscription; keeping it lets the work be cancelled,
     * and the default drops it.
     */
    public void onSubscribe(Disposable d){

    }


    /**
     * Subclasses emit through the emitter here; checked exceptions thrown from this method reach
     * onError. The default emits nothing, so no event follows onSubscribe.
     */
    public void subscribe(ObservableEmitter<T> emitter) throws IOException, JSONException{

    }

    public void onNext(T data){

    }

    public void onError(Throwable e){

    }

    public void onComplete(){

    }
}
