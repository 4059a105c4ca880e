/*
 * Receives Application lifecycle callbacks, remembers the resumed activity and dispatches each
 * paused activity on a signal; the other callbacks do nothing.
 */
package com.rallelio.walsworth.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Follows the activities' lifecycle: which one is resumed, and when any pauses. */
@Singleton
public class ActivityLifecycleService implements Application.ActivityLifecycleCallbacks {

    private final Signal<Activity> _activityPausedSignal;
    /**
     * This is null between a pause and the next resume, so callers must check it before use.
     */
    private Activity _currentActivity;

    @Inject
    public ActivityLifecycleService(SignalFactory signalFactory) {
        _activityPausedSignal = signalFactory.createSignal();
    }

    public Signal<Activity> getActivityPausedSignal() {
        return _activityPausedSignal;
    }

    public Activity getCurrentActivity() {
        return _currentActivity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        _currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Clears the field only when the pausing activity is the remembered one, so a late pause
        // of an older activity does not wipe a newer one that has already resumed.
        if (_currentActivity == activity) {
            _currentActivity = null;
        }
        // Dispatched after the field is updated, so a handler that calls getCurrentActivity() no
        // longer gets this activity.
        _activityPausedSignal.dispatch(activity);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
