/*
 * Tests that RefresherProvider passes its default and each refreshed value to observers, and that
 * a new subscriber gets only the latest value. It also checks that source failures go to the
 * separate errors stream without ending observe, and that a refresh is skipped while the previous
 * run of the source is still going.
 */
package org.dortedex.architecture.util;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import rx.Observable;
import rx.observers.TestSubscriber;
import rx.subjects.PublishSubject;

/** The refresher. */
public class RefresherProviderTest
{
    @Test
    public void observeGivesTheDefaultThenEachRefresh()
    {
        AtomicInteger count = new AtomicInteger();
        // fromCallable reruns incrementAndGet on every subscription, so the two refreshes emit 1
        // and then 2 after the default 0.
        RefresherProvider<Integer> provider = new RefresherProvider<>(Observable.fromCallable(count::incrementAndGet), 0);
        TestSubscriber<Integer> values = TestSubscriber.create();
        provider.observe().subscribe(values);

        provider.refresh();
        provider.refresh();

        values.assertValues(0, 1, 2);
        TestSubscriber<Integer> late = TestSubscriber.create();
        provider.observe().subscribe(late);
        // A subscriber that arrives after the refreshes gets only the latest value, 2.
        late.assertValue(2);
    }

    @Test
    public void errorsGoToErrorsAndObserveStaysOpen()
    {
        IllegalStateException failure = new IllegalStateException("offline");
        RefresherProvider<Integer> provider = new RefresherProvider<>(Observable.<Integer>error(failure));
        TestSubscriber<Integer> values = TestSubscriber.create();
        TestSubscriber<Throwable> errors = TestSubscriber.create();
        provider.observe().subscribe(values);
        provider.errors().subscribe(errors);

        provider.refresh();
        provider.refresh();

        // Each refresh subscribes to the failing source again, so the same failure arrives once
        // per refresh.
        errors.assertValues(failure, failure);
        values.assertNoValues();
        // The failure never reaches observe's subscribers as onError, so that stream stays open.
        values.assertNoTerminalEvent();
    }

    @Test
    public void refreshWhileOneRunsIsIgnored()
    {
        PublishSubject<String> source = PublishSubject.create();
        AtomicInteger subscriptions = new AtomicInteger();
        RefresherProvider<String> provider = new RefresherProvider<>(source.doOnSubscribe(subscriptions::incrementAndGet));
        TestSubscriber<String> values = TestSubscriber.create();
        provider.observe().subscribe(values);

        provider.refresh();
        provider.refresh();
        // The second refresh comes before the source completes, so it does not subscribe again.
        assertEquals(1, subscriptions.get());

        source.onNext("a");
        source.onCompleted();
        // The earlier run has completed, so this refresh subscribes again; the source emits
        // nothing new, so values still holds only "a".
        provider.refresh();
        assertEquals(2, subscriptions.get());
        values.assertValue("a");
    }
}
