/*
 * Test helpers that start a BaseActivity under Robolectric, open screens and flush the main
 * looper, so fragment transactions have run when a helper returns. LoginFragment is the shared
 * probe screen. It registers its three views in savable, counts result deliveries and answers back
 * presses from a field tests can change.
 */
package org.dortedex.architecture.base;

import static org.robolectric.Shadows.shadowOf;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import org.dortedex.architecture.R;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A BaseActivity under Robolectric, and the screen the tests open in it. */
final class Screens
{
    private Screens()
    {
    }

    static ActivityController<BaseActivity> start()
    {
        // setup runs the lifecycle through resume and makes the activity visible, so its stack
        // exists and screens can be opened at once.
        return Robolectric.buildActivity(BaseActivity.class).setup();
    }

    /** Saves the activity's state and builds a new activity from it, as after a process restart. */
    static ActivityController<BaseActivity> recreate(ActivityController<BaseActivity> activity)
    {
        Bundle saved = new Bundle();
        activity.saveInstanceState(saved);
        return Robolectric.buildActivity(BaseActivity.class).setup(saved);
    }

    static <F extends Fragment> F open(ActivityController<BaseActivity> activity, F fragment)
    {
        activity.get().getFragmentStack().open(fragment);
        // commit only schedules the transaction; running the looper attaches the fragment and
        // creates its view before the caller uses it.
        idle();
        return fragment;
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Inflates screen_login by its name and keeps its three views in savable. */
    public static class LoginFragment extends BaseFragment<ViewDataBinding> implements BackPressedListener
    {
        int results;
        boolean allowBack = true;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // Registered on every view creation, since each new view needs its own entries for
            // saved state to be restored into.
            savable.put("name", view.findViewById(R.id.name));
            savable.put("remember", view.findViewById(R.id.remember));
            savable.put("status", view.findViewById(R.id.status));
        }

        @Override
        public void onFragmentResult()
        {
            // Counted so tests can check that a result is delivered exactly once.
            results++;
        }

        @Override
        public boolean allowBackPress()
        {
            return allowBack;
        }
    }
}
