package application.helpers;

import android.util.Log;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * In-process event bus: post() from any thread, handlers registered for a message class get the
 * messages of that class on the main thread.
 */
public class RxBus {

    private static RxBus instance;
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static synchronized RxBus getInstance() {
        if (instance == null)
            instance = new RxBus();
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Subscription register(Class<T> eventClass, Action1<T> onNext) {
        return bus.ofType(eventClass)
                .onBackpressureBuffer()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    try {
                        onNext.call(event);
                    } catch (RuntimeException e) {
                        Log.e("RxBus", "Event handler failed", e);
                    }
                }, error -> Log.e("RxBus", "Event stream failed", error));
    }
}
