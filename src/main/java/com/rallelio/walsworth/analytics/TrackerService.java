/*
 * Keeps the user's analytics opt-in as a boolean in a private SharedPreferences file and announces
 * changes through a Signal that listeners subscribe to; a value never stored reads as on.
 * trackEvent itself only logs and does not check the setting, so callers such as OverlayTracker
 * check getTrackerEnabled first.
 */
package com.rallelio.walsworth.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Records analytics events while the user's tracking setting (kept in SharedPreferences) allows it. */
@Singleton
public class TrackerService {

    private static final String PREFERENCES_NAME = "tracker";
    private static final String KEY_TRACKER_ENABLED = "trackerEnabled";

    private final SharedPreferences _preferences;
    private final Signal<Boolean> _trackerEnabledSignal;

    @Inject
    public TrackerService(SignalFactory signalFactory) {
        _preferences = MainApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        _trackerEnabledSignal = signalFactory.createSignal();
    }

    public boolean getTrackerEnabled() {
        return _preferences.getBoolean(KEY_TRACKER_ENABLED, true);
    }

    /** Stores the setting and dispatches the new value when it changes. */
    public void setTrackerEnabled(boolean enabled) {
        // Comparing with the stored value first means setting the same value twice writes nothing
        // and dispatches nothing.
        if (enabled != getTrackerEnabled()) {
            // apply() writes to disk later but updates the in-memory preferences at once, so
            // listeners run by the dispatch below already read the new value.
            _preferences.edit().putBoolean(KEY_TRACKER_ENABLED, enabled).apply();
            _trackerEnabledSignal.dispatch(enabled);
        }
    }

    public Signal<Boolean> getTrackerEnabledSignal() {
        return _trackerEnabledSignal;
    }

    public void trackEvent(String event, String detail) {
        DpsLog.d(DpsLogCategory.ANALYTICS, "%s: %s", event, detail);
    }
}
