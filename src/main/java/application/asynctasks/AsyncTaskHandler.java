/*
 * Runs one background Callable at a time with RxJava, doing the work on the IO scheduler and
 * delivering its result, error or completion callbacks on the Android main thread. The single
 * subscription field lets a new start, or an explicit stop, cancel the previous task's delivery.
 */
package application.asynctasks;

import java.util.concurrent.Callable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AsyncTaskHandler {
    private Subscription subscription;

    public <T> void startAsyncTask(Callable<T> backgroundFunction, Action1<T> onResult, Action1<Throwable> onError, Action0 onComplete) {
        // Cancels any earlier task first, so at most one subscription is held and an older result
        // can no longer reach its callbacks.
        stopAsyncTask();

        Observable<T> observable = createObservable(backgroundFunction);
        subscribeAsyncTask(observable, onResult, onError, onComplete);
    }

    public void stopAsyncTask() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
    }

    private <T> Observable<T> createObservable(Callable<T> backgroundFunction) {
        return Observable.<T>create(subscriber -> {
            try {
                T result = backgroundFunction.call();
                // If stop was called while the callable ran, its result or error is dropped rather
                // than emitted.
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                if (!subscriber.isUnsubscribed()) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private <T> void subscribeAsyncTask(Observable<T> observable, Action1<T> onResult, Action1<Throwable> onError, Action0 onComplete) {
        subscription = observable.subscribe(onResult, onError, onComplete);
    }
}
