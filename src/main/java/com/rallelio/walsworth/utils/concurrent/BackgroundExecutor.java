/*
 * Runs submitted tasks on a fixed pool of four threads shared across the app; a fifth task
 * submitted while four are busy waits in the pool's queue until a thread frees up.
 */
package com.rallelio.walsworth.utils.concurrent;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.inject.Inject;
import javax.inject.Singleton;

/** The app's small pool of background threads. */
@Singleton
public class BackgroundExecutor implements Executor {

    private final ExecutorService _pool = Executors.newFixedThreadPool(4);

    @Inject
    public BackgroundExecutor() {
    }

    @Override
    public void execute(Runnable command) {
        _pool.execute(command);
    }
}
