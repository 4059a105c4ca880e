/*
 * Reports connectivity through the system ConnectivityManager of the application context, so it
 * needs no activity and one shared instance can serve the whole app.
 */
package com.rallelio.walsworth.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallelio.walsworth.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class NetworkUtils {

    @Inject
    public NetworkUtils() {
    }

    /** Whether the device has a connected network. */
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) MainApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network yields null info, which counts as offline, and so does a network that
        // exists but is not connected yet.
        return info != null && info.isConnected();
    }
}
