package org.dortedex.architecture.util;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Notification;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * This class breaks the chain of an observable and creates a new hot observable which is isolated from all previous operators and subjects.
 * This observable is updated with the values emitted by the cold refresh observable every time refresh is called.
 * Errors of the refresh observable are not passed to the main observable, they are emitted by the errors observable instead.
 *
 * @param <T>
 */
public class RefresherProvider<T> {

    private final Observable<T> refresher;
    private final Subject<Throwable, Throwable> errors;
    private Subject<T, T> subject;
    private AtomicBoolean isRefreshing;

    /**
     * Constructs a new instance of RefresherProvider.
     *
     * @param coldRefreshObservable the observable which is subscribed on every refresh.
     */
    public RefresherProvider(Observable<T> coldRefreshObservable) {
        this(coldRefreshObservable, null);
    }

    /**
     * Constructs a new instance of RefresherProvider with default value.
     *
     * @param coldRefreshObservable the observable which is subscribed on every refresh.
     * @param defaultValue          initial value of the main observable, ignored if null.
     */
    public RefresherProvider(Observable<T> coldRefreshObservable, T defaultValue) {
        this.refresher = coldRefreshObservable;
        // Serialized because refresh values may arrive on other threads. A null default leaves the
        // subject empty until the first refresh value.
        this.subject = defaultValue == null ? BehaviorSubject.<T>create().toSerialized() : BehaviorSubject.create(defaultValue).toSerialized();
        this.isRefreshing = new AtomicBoolean(false);
        // Not replayed: a subscriber that joins after an error is emitted never sees it.
        this.errors = PublishSubject.<Throwable>create().toSerialized();
    }

    /**
     * Subscribes to the refresh observable and passes its values to the main observable.
     * You can call refresh function many times but a call made while refreshing is in progress is ignored.
     */
    public void refresh() {
        // Atomically claims the refresh. The flag clears only when the refresh observable
        // terminates, so one that never completes blocks all later refreshes.
        if (this.isRefreshing.getAndSet(true)) {
            return;
        }
        // Errors become notifications and go to errors. The filter then drops error and completion
        // notifications, so the subscriber, which has no error handler, only ever sees values.
        this.refresher.materialize()
                .doOnNext(new Action1<Notification<T>>() {
                    @Override
                    public void call(Notification<T> notification) {
                        if (notification.isOnError()) {
                            errors.onNext(notification.getThrowable());
                        }
                    }
                })
                .filter(new Func1<Notification<T>, Boolean>() {
                    @Override
                    public Boolean call(Notification<T> tNotification) {
                        return tNotification.isOnNext();
                    }
                })
                .<T>dematerialize()
                .doOnTerminate(new Action0() {
                    @Override
                    public void call() {
                        isRefreshing.set(false);
                    }
                })
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        // The subject gets only values, never onError or onCompleted, so observe()
                        // stays open across failed refreshes.
                        subject.onNext(t);
                    }
                });
    }

    /**
     * Return the main observable which is isolated from the refresh observable.
     * This observable replays the latest value to new subscribers and is updated when you execute RefresherProvider.refresh command.
     *
     * @return the observable that you will use to get actual value of what you want to present.
     */
    public Observable<T> observe() {
        return subject.asObservable();
    }

    /**
     * Return the errors observable that you will use to get actual errors that occur in process of observable's execution.
     *
     * @return the observable that you will use to get actual errors.
     */
    public Observable<Throwable> errors() {
        return errors.asObservable();
    }

}
