/*
 * Keeps the single Application instance in a static field and builds the Dagger object graph from
 * MainModule in onCreate, so the static getters work only after onCreate has run. The
 * ActivityLifecycleService singleton is taken from that graph and registered for activity
 * callbacks, which is what getCurrentActivity later reads.
 */
package com.rallelio.walsworth;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.rallelio.walsworth.utils.ActivityLifecycleService;

import dagger.ObjectGraph;

/**
 * The application: builds the object graph that the activities and views inject themselves from.
 */
public class MainApplication extends Application {

    private static MainApplication _application;
    private ObjectGraph _applicationGraph;

    public static MainApplication getApplication() {
        return _application;
    }

    public static Context getAppContext() {
        return _application.getApplicationContext();
    }

    /** The activity that is resumed now, or null. */
    public static Activity getCurrentActivity() {
        return _application._applicationGraph.get(ActivityLifecycleService.class).getCurrentActivity();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the graph hands out any object, because objects it builds, such as
        // TrackerService, call getAppContext in their constructors and would meet a null
        // _application.
        _application = this;
        _applicationGraph = ObjectGraph.create(new MainModule());
        registerActivityLifecycleCallbacks(_applicationGraph.get(ActivityLifecycleService.class));
    }

    public ObjectGraph getApplicationGraph() {
        return _applicationGraph;
    }
}
