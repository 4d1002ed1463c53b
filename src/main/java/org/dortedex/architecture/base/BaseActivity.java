/*
 * Gives every screen activity one FragmentStack over its content view and lets the top screen veto
 * the back button before the platform's own back handling pops the stack or finishes.
 */
package org.dortedex.architecture.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

/**
 * Hosts BaseFragment screens in its content view through one {@link FragmentStack}.
 */
public class BaseActivity extends AppCompatActivity
{
    private FragmentStack fragmentStack;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Built on every create, including after recreation; the fragment manager restores the
        // screens itself, so the stack only needs the manager and the container.
        fragmentStack = new FragmentStack(getSupportFragmentManager(), android.R.id.content);
    }

    public FragmentStack getFragmentStack()
    {
        return fragmentStack;
    }

    /**
     * A screen that is a {@link BackPressedListener} may refuse the back press. Otherwise the stack
     * goes back, and from the first screen the activity finishes.
     */
    @Override
    public void onBackPressed()
    {
        Fragment top = fragmentStack.peek();
        if (top instanceof BackPressedListener && !((BackPressedListener) top).allowBackPress()) return;
        super.onBackPressed();
    }
}
