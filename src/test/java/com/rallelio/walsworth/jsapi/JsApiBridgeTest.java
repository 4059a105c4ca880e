/*
 * Checks the JavaScript bridge of a web overlay inside FolioActivity. open writes a folio whose
 * only article holds a web element, starts the reader, polls until the WebView appears and takes
 * the object registered as JsApiBridge. The tests then post messages the way the page would and
 * read the script evaluated back into the WebView and the JS_BRIDGE log.
 */
package com.rallelio.walsworth.jsapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.TestFolios;
import com.rallelio.walsworth.analytics.TrackerService;
import com.rallelio.walsworth.folioview.FolioActivity;
import com.rallelio.walsworth.library.settings.SettingsActivity;
import com.rallelio.walsworth.signal.SignalFactory;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class JsApiBridgeTest {
    /**
     * An action message asking settingsService to call displaySettingsDialog; tests swap the
     * method name to reach the other branches.
     */
    private static final String SETTINGS = "{\"path\":\"settingsService\",\"data\":{\"method\":\"displaySettingsDialog\"}}";
    private Activity activity;
    private WebView web;
    private JsApiMediator.Bridge page;

    @Test
    public void readyEventAndActionsReachServices() throws Exception {
        open();
        // Posting from a plain thread, as a page's JavaScript call would, shows the reply is not
        // evaluated on that thread.
        Thread webThread = new Thread(() -> page.postMessage("ReadingAPIReady", null));
        webThread.start();
        webThread.join();
        // Nothing is evaluated until the main looper runs, so the reply was posted there.
        assertNull(shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(web).getLastEvaluatedJavascript();
        // The ready reply dispatches a ReadingAPIReady event whose detail lists the services,
        // settingsService first.
        assertTrue(js, js.startsWith("document.dispatchEvent(new CustomEvent('ReadingAPIReady', {detail: [{\"path\":\"settingsService\""));
        // Each name with Service appended must appear as a path-only entry, e.g. reading gives
        // {"path":"readingService"}.
        for (String name : "reading transaction dialog device configuration analytics folioData".split(" ")) {
            assertTrue(name, js.contains("{\"path\":\"" + name + "Service\"}"));
        }
        // deviceService accepts no actions, so the data is echoed into a log line instead.
        page.postMessage("ReadingAPIActions", "{\"path\":\"deviceService\",\"data\":{\"a\":1}}");
        assertTrue(logged("deviceService does not support the action {\"a\":1}"));
    }

    @Test
    public void settingsServiceInitAndMethods() throws Exception {
        open();
        // A separately made TrackerService turns tracking off, and the ready reply then reports
        // analytics as disabled, so the setting is shared.
        new TrackerService(new SignalFactory()).setTrackerEnabled(false);
        page.postMessage("ReadingAPIReady", null);
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("[{\"path\":\"settingsService\",\"update\":"
                + "{\"analytics\":{\"update\":{\"isEnabled\":false,\"isSupported\":true}}}},"));
        page.postMessage("ReadingAPIActions", SETTINGS);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());
        // An unknown method and a missing method both start no activity and only log.
        page.postMessage("ReadingAPIActions", SETTINGS.replace("displaySettingsDialog", "other"));
        page.postMessage("ReadingAPIActions", "{\"path\":\"settingsService\",\"data\":{}}");
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(logged("not supported by native viewer") && logged("Method not found on call action"));
    }

    @Test
    public void settingsSwitchChangesTrackerAndPage() throws Exception {
        open();
        page.postMessage("ReadingAPIReady", null);
        page.postMessage("ReadingAPIActions", SETTINGS);
        // Tapping the analytics switch on the settings screen turns tracking off and sends the
        // page an analytics update event.
        Robolectric.buildActivity(SettingsActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get()
                .findViewById(R.id.settings_analytics_switch).performClick();
        assertFalse(new TrackerService(new SignalFactory()).getTrackerEnabled());
        assertEquals("document.dispatchEvent(new CustomEvent('ReadingAPIActions', {detail: {\"analytics\":"
                + "{\"path\":\"settingsService\",\"update\":{\"isEnabled\":false}}}}));", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void badMessagesAreOnlyLogged() throws Exception {
        open();
        // An unknown type, a path with no service and invalid JSON are each logged rather than
        // thrown.
        page.postMessage("Other", null);
        page.postMessage("ReadingAPIActions", "{\"path\":\"noService\",\"data\":{}}");
        page.postMessage("ReadingAPIActions", "not json");
        assertTrue(logged("Unknown message type Other") && logged("No service for the path noService") && logged("Malformed action not json"));
    }

    private void open() throws Exception {
        String dir = TestFolios.write(RuntimeEnvironment.getApplication().getFilesDir(), "id=\"f1\"", "<web id=\"w1\" "
                + "portraitBounds=\"0,0,100,100\" landscapeBounds=\"0,0,100,100\" url=\"page.html\"/>").getPath();
        activity = Robolectric.buildActivity(FolioActivity.class, new Intent().putExtra("folio_dir", dir)).setup().get();
        // The web overlay is added asynchronously, so this polls up to 99 rounds of a 20 ms sleep
        // plus 250 ms of looper time.
        for (int i = 0; i < 99 && web == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            web = find(activity.getWindow().getDecorView());
        }
        // JsApiBridge is the interface name the page calls postMessage on.
        page = (JsApiMediator.Bridge) shadowOf(web).getJavascriptInterface("JsApiBridge");
    }

    private static WebView find(View view) {
        // A depth-first search that stops at the first WebView it finds and returns null if there
        // is none.
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; view instanceof ViewGroup && found == null && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    private static boolean logged(String text) {
        // Passes when any message under the JS_BRIDGE tag contains the text.
        return ShadowLog.getLogsForTag("JS_BRIDGE").stream().anyMatch(item -> item.msg.contains(text));
    }
}
