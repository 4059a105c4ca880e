package com.rallelio.walsworth.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ThreadUtils {

    private final Handler _uiHandler = new Handler(Looper.getMainLooper());

    @Inject
    public ThreadUtils() {
    }

    /** Runs the task now when called on the UI thread, else posts it there. */
    public void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            _uiHandler.post(task);
        }
    }

    /** Posts the task to the UI thread after the delay. */
    public void postOnUiThread(Runnable task, long delayMillis, boolean frontOfQueue) {
        _uiHandler.postDelayed(task, delayMillis);
    }
}
