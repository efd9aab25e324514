/*
 * Moves work onto Android's main thread through a handler bound to the main looper when the class
 * loads.
 */
package com.alrebex.tools;

import android.os.Handler;
import android.os.Looper;

public class ThreadHelper {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    /**
     * Runs at once when called on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable task) {
        // On the main thread the task runs before the call returns; from other threads it runs
        // later, in posting order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            MAIN_HANDLER.post(task);
        }
    }
}
