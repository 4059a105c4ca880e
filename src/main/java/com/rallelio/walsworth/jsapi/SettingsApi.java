/*
 * JS bridge service named "settingsService" that exposes the analytics tracker's enabled state and
 * opens the native settings screen. getInitJson reports the current state as a nested update under
 * "analytics". onActivate subscribes to the tracker's enabled signal so that each later change is
 * pushed through sendUpdate. call handles requests from JavaScript, and only
 * "displaySettingsDialog" is acted on.
 */
package com.rallelio.walsworth.jsapi;

import android.app.Activity;
import android.content.Intent;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.analytics.TrackerService;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.library.settings.SettingsActivity;
import com.rallelio.walsworth.signal.Signal;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsApi extends JsApiService {

    private TrackerService _trackerService;
    /**
     * Kept so that onActivate can remove the handler it added before, instead of adding another
     * one each time.
     */
    private Signal.Handler<Boolean> _changeHandler = null;

    @Inject
    public SettingsApi(final TrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public String getName() {
        return "settingsService";
    }

    @Override
    protected JSONObject getInitJson() {
        // Resulting shape:
        // {"path":"settingsService","update":{"analytics":{"update":{"isEnabled":<tracker
        // state>,"isSupported":true}}}}.
        JSONObject json = null;

        try {
            json = new JSONObject();
            JSONObject update = new JSONObject();
            json.put("path", getName());

            // Set the initial state and support for analytics
            JSONObject settings = new JSONObject();
            settings.put("isEnabled", _trackerService.getTrackerEnabled());
            settings.put("isSupported", true);
            JSONObject analytics = new JSONObject();
            analytics.put("update", settings);
            update.put("analytics", analytics);

            json.put("update", update);
        } catch (JSONException e) {
            DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
            // On a JSON error the method returns null rather than a partly built object.
            json = null;
        }

        return json;
    }

    @Override
    protected void call(JsApiAction action) {
        try {
            // getString throws JSONException when "method" is absent, and that error lands in the
            // catch below. Any other method name is only logged as a warning.
            if (action.data.getString("method").equals("displaySettingsDialog")) {
                Activity activity = MainApplication.getCurrentActivity();
                Intent intent = new Intent(activity, SettingsActivity.class);
                // REORDER_TO_FRONT brings an existing SettingsActivity instance forward instead of
                // stacking a second one on top of it.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivityForResult(intent, 0);
            } else {
                DpsLog.w(DpsLogCategory.JS_BRIDGE, "Warning: the method received from javascript is not supported by native viewer");
            }
        } catch (JSONException e) {
            DpsLog.w(DpsLogCategory.JS_BRIDGE, e, "Method not found on call action");
        }
    }

    /**
     * Register a handler that sends analytics state changes from the tracker service to the JS API.
     */
    @Override
    public JSONObject onActivate() {
        // Every call replaces the previous handler on the tracker's enabled signal with a fresh one.
        _trackerService.getTrackerEnabledSignal().remove(_changeHandler);
        _changeHandler = new Signal.Handler<Boolean>() {
            @Override
            public void onDispatch(Boolean data) {
                JSONObject json = new JSONObject();
                JSONObject update = new JSONObject();

                try {
                    // Here isEnabled sits directly under "update", and "analytics" is passed to
                    // sendUpdate as a separate argument, unlike the fully nested form that
                    // getInitJson returns.
                    json.put("path", SettingsApi.this.getName());
                    update.put("isEnabled", data);
                    json.put("update", update);
                    SettingsApi.this.sendUpdate(json, "analytics");
                } catch (JSONException e) {
                    DpsLog.e(DpsLogCategory.JS_BRIDGE, e);
                }
            }
        };

        _trackerService.getTrackerEnabledSignal().add(_changeHandler);

        return super.onActivate();
    }
}
