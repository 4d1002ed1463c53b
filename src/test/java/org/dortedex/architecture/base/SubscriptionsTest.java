/*
 * Checks the two subscription lifetimes BaseFragment offers, one tied to the fragment's view and
 * one to the fragment itself, and that errors reach the fragment's errorHandler. Inner-class
 * subscriptions are created with login.new, which binds each one to that fragment. Plain
 * subscriptions are handed over with the add methods.
 */
package org.dortedex.architecture.base;

import static org.dortedex.architecture.base.Screens.open;
import static org.dortedex.architecture.base.Screens.start;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.dortedex.architecture.base.Screens.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/** Subscriptions end with the view or the fragment, and their errors go to the handler. */
@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest
{
    @Test
    public void viewSubscriptionsEndWithTheViewAndFragmentOnesWithTheFragment()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = open(activity, new LoginFragment());
        // Created while the view exists, so it is tied to this view and not to a later one.
        Subscription view = login.new ViewSubscription<Integer>()
        {
            @Override
            public void onNext(Integer value)
            {
            }
        };
        Subscription fragment = login.new FragmentSubscription<Integer>()
        {
            @Override
            public void onNext(Integer value)
            {
            }
        };
        Subscription addedToView = Subscriptions.empty();
        Subscription addedToFragment = Subscriptions.empty();
        login.addViewSubscription(addedToView);
        login.addFragmentSubscription(addedToFragment);

        // Replacing login destroys its view but keeps the fragment on the back stack, which
        // separates the two lifetimes.
        open(activity, new LoginFragment());
        assertTrue(view.isUnsubscribed() && addedToView.isUnsubscribed());
        assertFalse(fragment.isUnsubscribed() || addedToFragment.isUnsubscribed());

        // Taking the activity down destroys its fragments, which ends the fragment-scoped
        // subscriptions.
        activity.pause().stop().destroy();
        assertTrue(fragment.isUnsubscribed() && addedToFragment.isUnsubscribed());
    }

    @Test
    public void errorsGoToTheHandlerWithTheView()
    {
        LoginFragment login = open(start(), new LoginFragment());
        Throwable[] handled = new Throwable[1];
        View[] handledView = new View[1];
        login.errorHandler = (error, view) -> {
            handled[0] = error;
            handledView[0] = view;
        };
        RuntimeException error = new RuntimeException("boom");

        // Observable.error calls onError during subscribe, so the handler has already run when the
        // asserts execute, without idling the looper.
        Observable.<Integer>error(error).subscribe(login.new ViewSubscription<Integer>()
        {
            @Override
            public void onNext(Integer value)
            {
            }
        });

        assertSame(error, handled[0]);
        // The view passed along is the one alive when the error arrives.
        assertSame(login.getView(), handledView[0]);
    }
}
