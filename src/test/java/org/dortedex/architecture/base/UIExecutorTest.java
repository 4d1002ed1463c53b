/*
 * Checks that work handed to a fragment's post and to its uiScheduler runs on the main looper
 * thread and is held while the fragment is paused. The list ran records the thread of each run.
 * JUnit builds a new instance for each test method, so the list starts empty every time.
 */
package org.dortedex.architecture.base;

import static org.dortedex.architecture.base.Screens.open;
import static org.dortedex.architecture.base.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.dortedex.architecture.base.Screens.LoginFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import rx.Observable;
import rx.schedulers.Schedulers;

/** {@code post()} and uiScheduler run on the UI thread, and wait while the fragment is paused. */
@RunWith(RobolectricTestRunner.class)
public class UIExecutorTest
{
    private final List<Thread> ran = new ArrayList<>();

    @Test
    public void postRunsOnTheUiThreadInTheNextFrame()
    {
        LoginFragment login = open(start(), new LoginFragment());

        login.post(() -> ran.add(Thread.currentThread()));
        // Nothing runs inside post itself; the command waits for the looper and then for a frame.
        assertTrue(ran.isEmpty());
        runFrames();

        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper().getThread(), ran.get(0));
    }

    @Test
    public void uiSchedulerDeliversOnTheUiThread() throws InterruptedException
    {
        LoginFragment login = open(start(), new LoginFragment());

        // The emission starts on a new thread, so the test cannot know when it reaches the main
        // looper.
        Observable.just(1).subscribeOn(Schedulers.newThread()).observeOn(login.getUiScheduler())
                .subscribe(value -> ran.add(Thread.currentThread()));
        // Polls up to 100 times at 10 ms, about one second in all, running the queued main-looper
        // work on each pass.
        for (int i = 0; i < 100 && ran.isEmpty(); i++)
        {
            Thread.sleep(10);
            runFrames();
        }

        assertEquals(1, ran.size());
        assertSame(Looper.getMainLooper().getThread(), ran.get(0));
    }

    @Test
    public void workWaitsWhileTheFragmentIsPaused()
    {
        ActivityController<BaseActivity> activity = start();
        LoginFragment login = open(activity, new LoginFragment());

        // Pausing the activity pauses the fragment, whose executor then queues commands rather
        // than running them.
        activity.pause();
        login.post(() -> ran.add(Thread.currentThread()));
        login.getUiScheduler().createWorker().schedule(() -> ran.add(Thread.currentThread()));
        runFrames();
        assertTrue(ran.isEmpty());

        activity.resume();
        runFrames();
        // Both the post and the scheduled action ran once the fragment resumed.
        assertEquals(2, ran.size());
    }

    private static void runFrames()
    {
        // Runs every task queued on the main looper, including ones scheduled for later, which
        // gives the frame callback its turn.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }
}
