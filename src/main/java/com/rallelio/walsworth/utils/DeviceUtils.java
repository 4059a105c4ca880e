/*
 * Reads device and package facts through the application context: the current orientation, package
 * name, version name and Android ID. It also applies a folio's supported orientations to an
 * activity.
 */
package com.rallelio.walsworth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.provider.Settings;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.foliomodel.SupportedOrientations;
import com.rallelio.walsworth.model.Orientation;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Facts about the device and the app that runs on it. */
@Singleton
public class DeviceUtils {

    @Inject
    public DeviceUtils() {
    }

    public Orientation getCurrentOrientation() {
        int orientation = MainApplication.getAppContext().getResources().getConfiguration().orientation;
        // Any value other than landscape, including undefined, counts as portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? Orientation.LANDSCAPE : Orientation.PORTRAIT;
    }

    /**
     * Locks the activity to the supported orientation; with allowSensor, a folio that supports both
     * follows the sensor, else it keeps the current one.
     */
    public void setRequestedOrientation(Activity activity, SupportedOrientations orientations, boolean allowSensor) {
        int requested;
        if (orientations == SupportedOrientations.PORTRAIT_ONLY) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientations == SupportedOrientations.LANDSCAPE_ONLY) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else {
            // Any other value, null included, ends up here: SENSOR lets the screen turn with the
            // device, and LOCKED holds the orientation it has now.
            requested = allowSensor ? ActivityInfo.SCREEN_ORIENTATION_SENSOR : ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        }
        activity.setRequestedOrientation(requested);
    }

    public String getApplicationId() {
        return MainApplication.getAppContext().getPackageName();
    }

    public String getMarketingVersion() {
        Context context = MainApplication.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package name; on NameNotFoundException, callers get
            // null instead of an exception.
            return null;
        }
    }

    public String getDeviceId() {
        // Returns the platform's Settings.Secure.ANDROID_ID value for this device, read as a
        // string.
        return Settings.Secure.getString(MainApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
