/*
 * Walks through the library in one Robolectric run. NotesActivity opens NoteFragment, and the test
 * writes a note into its view. It then opens ReplyFragment over it, and ReplyFragment goes back
 * with a reply that NoteFragment prints from its arguments. After each step, show prints the
 * action bar title and the top screen's text, so the output traces which screen is on top and what
 * it shows.
 */
package org.dortedex.architecture.example;

import static org.robolectric.Shadows.shadowOf;

import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.dortedex.architecture.R;
import org.dortedex.architecture.base.BaseActivity;
import org.dortedex.architecture.base.BaseFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A short example of the library, run under Robolectric by the README's example command (it is no
 * test): a notes screen opens a reply screen, which goes back with a result.
 */
@RunWith(RobolectricTestRunner.class)
public class Example
{
    public static class NotesActivity extends BaseActivity
    {
        @Override
        protected void onCreate(Bundle savedInstanceState)
        {
            super.onCreate(savedInstanceState);
            // On recreation the fragment manager brings the screens back itself, so opening again
            // would stack a second note screen.
            if (savedInstanceState == null) getFragmentStack().open(new NoteFragment());
        }
    }

    /** Shows layout screen_note, found by its name; the note is kept in savable. */
    public static class NoteFragment extends BaseFragment<ViewDataBinding>
    {
        public NoteFragment()
        {
            title = "Notes";
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState)
        {
            super.onViewCreated(view, savedInstanceState);
            // The layout root is a TextView, as run and show cast it, so the whole view is the
            // saved field.
            savable.put("note", getBinding().getRoot());
        }

        @Override
        public void onFragmentResult()
        {
            // reply is in the arguments because backWithResult merged it there before the pop.
            System.out.println("Result received: " + getArguments().getString("reply"));
        }
    }

    /** Shares the note layout through layoutId, and goes back with a reply. */
    public static class ReplyFragment extends BaseFragment<ViewDataBinding>
    {
        public ReplyFragment()
        {
            title = "Reply";
            // Without this, the layout would be looked up by this class's own name.
            layoutId = R.layout.screen_note;
        }

        void send(String reply)
        {
            Bundle result = new Bundle();
            result.putString("reply", reply);
            getFragmentStack().backWithResult(result);
        }
    }

    @Test
    public void run()
    {
        NotesActivity activity = Robolectric.buildActivity(NotesActivity.class).setup().get();
        // setup returns before the open commit has run; idling executes it, so peek finds the note
        // screen.
        idle();
        ((TextView) activity.getFragmentStack().peek().getView()).setText("Buy milk");
        show(activity);

        ReplyFragment reply = new ReplyFragment();
        activity.getFragmentStack().open(reply);
        idle();
        show(activity);

        // After the next idle the note screen is back on top; its onFragmentResult prints the
        // reply before show prints the restored note.
        reply.send("Done");
        idle();
        show(activity);
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void show(BaseActivity activity)
    {
        TextView field = (TextView) activity.getFragmentStack().peek().getView();
        System.out.println("Screen \"" + activity.getSupportActionBar().getTitle() + "\", field: \"" + field.getText() + "\"");
    }
}
