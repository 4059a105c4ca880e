/*
 * Static logging helpers that tag each message with a category's enum name and write through
 * android.util.Log. Variable arguments are formatted with String.format in the US locale, and the
 * toast helper additionally shows the message on the main thread.
 */
package com.rallelio.walsworth.debug.log;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.rallelio.walsworth.MainApplication;

import java.util.Locale;

/**
 * Writes through android.util.Log with the category as tag. Messages are String.format patterns.
 */
public final class DpsLog {

    private DpsLog() {
    }

    public static void d(DpsLogCategory category, String format, Object... args) {
        Log.d(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, String format, Object... args) {
        Log.w(category.name(), format(format, args));
    }

    public static void w(DpsLogCategory category, Throwable t, String format, Object... args) {
        Log.w(category.name(), format(format, args), t);
    }

    public static void e(DpsLogCategory category, String format, Object... args) {
        Log.e(category.name(), format(format, args));
    }

    public static void e(DpsLogCategory category, Throwable t) {
        // String.valueOf turns a null exception message into the text "null", so the log call
        // always gets a message string.
        Log.e(category.name(), String.valueOf(t.getMessage()), t);
    }

    public static void e(DpsLogCategory category, Throwable t, String format, Object... args) {
        Log.e(category.name(), format(format, args), t);
    }

    /** Logs the message, then shows it as a Toast on the UI thread. */
    public static void toast(DpsLogCategory category, final String message) {
        Log.i(category.name(), message);
        // A Handler on the main looper lets toast be called from any thread while the Toast itself
        // is shown on the UI thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainApplication.getAppContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as is, so a message containing "%" cannot break
        // formatting. Locale.US keeps numbers such as 3.5 written with a dot on every device.
        return args.length == 0 ? format : String.format(Locale.US, format, args);
    }
}
