/*
 * Checks how a BaseFragment picks and inflates its layout, shows its title in the action bar and
 * keeps its view state. Screens are opened through the Screens helpers, which flush the main
 * looper so each fragment transaction has run before the asserts. Recreation goes through a saved
 * Bundle and a new activity. Restored fragments are therefore new instances whose fields must come
 * from saved state.
 */
package org.dortedex.architecture.base;

import static org.dortedex.architecture.base.Screens.open;
import static org.dortedex.architecture.base.Screens.recreate;
import static org.dortedex.architecture.base.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.databinding.ViewDataBinding;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.dortedex.architecture.R;
import org.dortedex.architecture.base.Screens.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Screen by name, title, view state. */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentScreenTest
{
    /**
     * Takes its layout through layoutId, reusing screen_login under a class name that would not
     * lead to it.
     */
    public static class OtherFragment extends BaseFragment<ViewDataBinding>
    {
        public OtherFragment()
        {
            layoutId = R.layout.screen_login;
        }
    }

    /**
     * Has no layoutId and no screen_missing layout, so inflation by name must fail.
     */
    public static class MissingFragment extends BaseFragment<ViewDataBinding>
    {
    }

    @Test
    public void inflatesTheLayoutNamedAfterTheFragment()
    {
        LoginFragment login = open(start(), new LoginFragment());

        assertTrue(login.getBinding().getRoot().findViewById(R.id.name) instanceof EditText);
        // The binding's root is the fragment's view itself, not a child of it.
        assertEquals(login.getView(), login.getBinding().getRoot());
    }

    @Test
    public void layoutIdWinsOverTheName()
    {
        OtherFragment other = open(start(), new OtherFragment());

        assertTrue(other.getBinding().getRoot().findViewById(R.id.remember) instanceof CheckBox);
    }

    @Test
    public void unknownLayoutNameFails()
    {
        // The failure surfaces through the fragment lifecycle, so the thrown exception may wrap
        // the real one; the next line walks the cause chain to it.
        Throwable error = assertThrows(RuntimeException.class, () -> open(start(), new MissingFragment()));
        while (!(error instanceof IllegalStateException)) error = error.getCause();

        // The expected name screen_missing follows the same pattern that maps LoginFragment to
        // screen_login.
        assertTrue(error.getMessage(), error.getMessage().contains("screen_missing"));
    }

    @Test
    public void titleShowsAndSurvivesRecreate()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = new LoginFragment();
        // With both set, title is expected to win over titleId.
        login.title = "Inbox";
        login.titleId = android.R.string.cancel;
        open(activity, login);
        assertEquals("Inbox", activity.get().getSupportActionBar().getTitle());

        ActivityController<BaseActivity> restored = recreate(activity);
        LoginFragment again = (LoginFragment) restored.get().getFragmentStack().peek();

        // A restore from saved state builds a new fragment, so the fields checked next came
        // through that state.
        assertTrue(again != login);
        assertEquals("Inbox", again.title);
        assertEquals(android.R.string.cancel, again.titleId);
        assertEquals("Inbox", restored.get().getSupportActionBar().getTitle());
    }

    @Test
    public void titleIdShowsWhenTitleIsNull()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = new LoginFragment();
        login.titleId = android.R.string.cancel;
        open(activity, login);

        assertEquals("Cancel", activity.get().getSupportActionBar().getTitle());
    }

    @Test
    public void viewStateSurvivesTeardownAndRecreate()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = open(activity, new LoginFragment());
        fill(login);

        // Opening another screen destroys login's view while the fragment stays on the back stack.
        // Going back builds a fresh view whose state comes from savable.
        open(activity, new OtherFragment());
        activity.get().getFragmentStack().back();
        // back() only schedules the pop, so the looper must run before the view is read.
        Screens.idle();
        assertFilled(login);

        ActivityController<BaseActivity> restored = recreate(activity);
        assertFilled((LoginFragment) restored.get().getFragmentStack().peek());
    }

    private static void fill(LoginFragment login)
    {
        EditText name = login.getView().findViewById(R.id.name);
        name.setText("abc");
        // The error and the plain status text are checked alongside the edit text and the check
        // box, so all four kinds of state must be carried by savable.
        name.setError("too short");
        ((CheckBox) login.getView().findViewById(R.id.remember)).setChecked(true);
        ((TextView) login.getView().findViewById(R.id.status)).setText("ok");
    }

    private static void assertFilled(LoginFragment login)
    {
        EditText name = login.getView().findViewById(R.id.name);
        assertEquals("abc", name.getText().toString());
        assertEquals("too short", name.getError().toString());
        assertTrue(((CheckBox) login.getView().findViewById(R.id.remember)).isChecked());
        assertEquals("ok", ((TextView) login.getView().findViewById(R.id.status)).getText().toString());
    }
}
