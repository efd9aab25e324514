/*
 * One shared cached pool: idle threads are reused and new ones are made when all are busy, so
 * submitted tasks run concurrently in no set order.
 */
package com.alrebex.tools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's background pool, for network and file work.
 */
public class TaskExecutor {

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable task) {
        EXECUTOR.execute(task);
    }
}
