/*
 * Drives FragmentStack through BaseActivity: opening screens, going back with a result, back
 * presses that pop, finish or get refused, and argument merging. Every pop is asynchronous, so
 * each test idles the main looper before reading the top screen.
 */
package org.dortedex.architecture.base;

import static org.dortedex.architecture.base.Screens.idle;
import static org.dortedex.architecture.base.Screens.open;
import static org.dortedex.architecture.base.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import org.dortedex.architecture.base.Screens.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The fragment stack, results and back press. */
@RunWith(RobolectricTestRunner.class)
public class FragmentStackTest
{
    @Test
    public void backWithResultDeliversItOnce()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment first = open(activity, new LoginFragment());
        LoginFragment second = open(activity, new LoginFragment());
        assertSame(second, activity.get().getFragmentStack().peek());

        Bundle result = new Bundle();
        result.putString("name", "x");
        // second has tag 1 and the back stack one entry, so the result goes to the screen tagged
        // 0, which is first.
        second.getFragmentStack().backWithResult(result);
        idle();

        assertSame(first, activity.get().getFragmentStack().peek());
        assertEquals(1, first.results);
        assertEquals("x", first.getArguments().getString("name"));

        // A second resume must not deliver again, so the result flag has to be cleared when it is
        // delivered.
        activity.pause().resume();
        assertEquals(1, first.results);
    }

    @Test
    public void backPressGoesBackThenFinishes()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment first = open(activity, new LoginFragment());
        open(activity, new LoginFragment());

        activity.get().onBackPressed();
        idle();
        assertSame(first, activity.get().getFragmentStack().peek());
        // A plain back sets no result flag, so onFragmentResult is not called.
        assertEquals(0, first.results);
        assertFalse(activity.get().isFinishing());

        // first is not on the back stack, so the platform back handling finishes the activity;
        // isFinishing turns true at once, so no idle is needed.
        activity.get().onBackPressed();
        assertTrue(activity.get().isFinishing());
    }

    @Test
    public void refusedBackPressKeepsTheScreen()
    {
        ActivityController<BaseActivity> activity = start();
        open(activity, new LoginFragment());
        LoginFragment second = open(activity, new LoginFragment());
        // The refusal is checked before the platform handling, so nothing is popped.
        second.allowBack = false;

        activity.get().onBackPressed();
        idle();

        assertSame(second, activity.get().getFragmentStack().peek());
    }

    @Test
    public void setArgumentsMergesWithoutTheResultFlag()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = open(activity, new LoginFragment());
        Bundle args = new Bundle();
        args.putString("name", "y");
        // Same key as FragmentStack.RESULT_TAG, passed by the caller to show it is stripped on
        // merge and that no result fires.
        args.putBoolean("_SAVE_TAG_FOR_ARGUMENTS", true);

        login.setArguments(args);
        activity.pause().resume();

        assertEquals(0, login.results);
        // The pause and resume would have called onFragmentResult if the flag had survived the
        // merge.
        assertEquals("y", login.getArguments().getString("name"));
    }
}
