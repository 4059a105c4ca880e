/*
 * Boots the app under Robolectric through its launcher intent, prints an indented tree of the
 * visible views and checks that a CoverGridView is among them. describe walks the decor view depth
 * first and adds two spaces of indent per level.
 */
package com.rallelio.walsworth;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its manifest's launcher activity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLibrary() throws Exception {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        // The launcher is looked up from the manifest instead of being named, so the test follows
        // whichever activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, post-create, resume and makes the activity visible, so the
        // full layout exists before it is walked.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        StringBuilder screen = new StringBuilder();
        describe(activity.getWindow().getDecorView(), "", screen);
        System.out.println(screen);
        // The match is on the simple class name that describe prints, so a subclass with another
        // name would not count.
        assertTrue(screen.toString().contains("CoverGridView"));
    }

    private static void describe(View view, String indent, StringBuilder out) {
        // A hidden or gone view is skipped together with its whole subtree, so only what the
        // screen actually shows gets printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        out.append(indent).append(view.getClass().getSimpleName());
        if (view instanceof TextView) {
            // Text views also print their text in quotes, e.g. a title gives: TextView "My Folio".
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), indent + "  ", out);
            }
        }
    }
}
