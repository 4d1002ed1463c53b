/*
 * Keeps a single-container screen history on top of the support FragmentManager. open replaces the
 * container's fragment and tags it with its depth. back pops the manager's back stack.
 * backWithResult finds the screen below by that tag and writes into its arguments. Transactions
 * are committed asynchronously, so peek reflects only the ones that have run.
 */
package org.dortedex.architecture.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * Screens in one container, one on top of the other. The first screen is not on the back stack;
 * each one opened over it is, and its tag is its depth, so the one below it can be found to take
 * a result.
 */
public class FragmentStack
{
    /** Set in the arguments of the fragment that gets a result; BaseFragment reads it on resume. */
    static final String RESULT_TAG = "_SAVE_TAG_FOR_ARGUMENTS";

    private final FragmentManager fragmentManager;
    private final int containerId;

    public FragmentStack(FragmentManager fragmentManager, int containerId)
    {
        this.fragmentManager = fragmentManager;
        this.containerId = containerId;
    }

    /**
     * Removes the stack's own keys from {@code bundle}.
     */
    public static void removeSystemTags(Bundle bundle)
    {
        bundle.remove(RESULT_TAG);
    }

    /**
     * Shows {@code fragment} over the current screen, which stays below without its view.
     */
    public void open(Fragment fragment)
    {
        // peek reads the executed state, so this is true only while the container holds no screen.
        boolean first = peek() == null;
        // The depth equals the back stack entry count once this commit has run: with one screen
        // shown the count is 0 and the new screen gets tag 1, and the next one gets 2.
        int depth = first ? 0 : fragmentManager.getBackStackEntryCount() + 1;
        FragmentTransaction transaction = fragmentManager.beginTransaction().replace(containerId, fragment, String.valueOf(depth));
        // The first screen stays off the back stack, so a back press from it finishes the activity
        // instead of leaving an empty container.
        if (!first) transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The screen on top, or null before the first one is shown.
     */
    public Fragment peek()
    {
        return fragmentManager.findFragmentById(containerId);
    }

    /**
     * Goes back to the screen below; from the first screen it does nothing.
     */
    public void back()
    {
        fragmentManager.popBackStack();
    }

    /**
     * Goes back and merges {@code result} into the arguments of the screen below, whose
     * {@link BaseFragment#onFragmentResult()} then runs once when it resumes.
     */
    public void backWithResult(Bundle result)
    {
        // With the top screen at depth n the back stack holds n entries, so the screen below has
        // tag n-1; for example, two screens give a count of 1 and tag 0.
        Fragment previous = fragmentManager.findFragmentByTag(String.valueOf(fragmentManager.getBackStackEntryCount() - 1));
        if (previous != null)
        {
            // Merging keeps the arguments the screen already had; keys in result overwrite ones of
            // the same name.
            previous.getArguments().putAll(result);
            previous.getArguments().putBoolean(RESULT_TAG, true);
        }
        // The arguments are written before the pop, so they are in place when the screen below
        // resumes.
        back();
    }
}
