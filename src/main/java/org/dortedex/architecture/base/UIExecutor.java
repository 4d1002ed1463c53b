/*
 * Main-thread executor with a pause gate. Every command first hops onto the main looper, then
 * either runs at once or joins a first-in-first-out queue that ready() drains. Both ready and
 * waiting are used only from main-thread code, so no locking is used.
 */
package org.dortedex.architecture.base;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;

/**
 * Runs commands on the main thread. While it is paused, and before the first {@link #ready()},
 * commands wait in order and run when it is readied.
 */
public class UIExecutor implements Executor
{
    private final Handler handler = new Handler(Looper.getMainLooper());
    // Touched only on the main thread.
    private final Queue<Runnable> waiting = new ArrayDeque<>();
    private boolean ready;

    @Override
    public void execute(Runnable command)
    {
        // Posting defers the command even when the caller is already on the main thread.
        handler.post(() -> run(command));
    }

    /**
     * Runs {@code command} on the main thread in the next frame.
     */
    public void executeNextFrame(Runnable command)
    {
        // Choreographer.getInstance is per looper thread, so the frame callback is registered from
        // inside the posted task, on the main thread.
        handler.post(() -> Choreographer.getInstance().postFrameCallback(frameTimeNanos -> run(command)));
    }

    /**
     * Runs the waiting commands, and from now on each command as it comes. Call on the main thread.
     */
    public void ready()
    {
        // Rechecking ready on each turn lets a queued command call pause() and leave the rest
        // queued in order.
        ready = true;
        while (ready && !waiting.isEmpty()) waiting.poll().run();
    }

    /**
     * Holds back the commands that come from now on until {@link #ready()}. Call on the main thread.
     */
    public void pause()
    {
        ready = false;
    }

    private void run(Runnable command)
    {
        if (ready) command.run();
        else waiting.add(command);
    }
}
