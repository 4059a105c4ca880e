/*
 * Maps volume ids to storage folders and turns system media broadcasts into one app signal. The
 * constructor creates the signal, then registers a receiver on the application context. Every
 * mount, unmount, eject or removal broadcast for a file-scheme volume then dispatches that signal.
 * The signal carries no detail, so a listener learns the new state only by calling getLocation
 * again.
 */
package com.rallelio.walsworth.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;

import java.io.File;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The storage volumes: "internal" is the app's files folder, "external" its folder on the media.
 * Media mount and unmount broadcasts dispatch the storage changed signal.
 */
@Singleton
public class StorageUtils {

    private final Signal<Void> _storageChangedSignal;

    @Inject
    public StorageUtils(SignalFactory signalFactory) {
        _storageChangedSignal = signalFactory.createSignal();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        // Media broadcasts carry the volume as a file: uri, and a filter with no data scheme would
        // match none of them.
        filter.addDataScheme("file");
        // Registered on the application context rather than an activity, so the receiver is never
        // unregistered by the code shown and lives as long as the process.
        MainApplication.getAppContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                _storageChangedSignal.dispatch(null);
            }
        }, filter);
    }

    /** The location of the volume, or null when it is not mounted. */
    public StorageLocation getLocation(String volumeId) {
        Context context = MainApplication.getAppContext();
        if ("internal".equals(volumeId)) {
            return new StorageLocation(context.getFilesDir());
        }
        // The external volume is returned only while its state is mounted; any other id, or
        // unmounted media, gives null.
        if ("external".equals(volumeId) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(null);
            // getExternalFilesDir can still return null when the folder can't be made, which is
            // also reported as no location.
            return dir == null ? null : new StorageLocation(dir);
        }
        return null;
    }

    public Signal<Void> getStorageChangedSignal() {
        return _storageChangedSignal;
    }
}
