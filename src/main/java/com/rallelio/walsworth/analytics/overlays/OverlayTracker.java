package com.rallelio.walsworth.analytics.overlays;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.analytics.TrackerService;
import com.rallelio.walsworth.foliomodel.Overlay;

/**
 * Sends the use of one overlay to the TrackerService.
 */
public class OverlayTracker {
    private final TrackerService _trackerService;
    private final Overlay _overlay;
    private boolean _ownTrackingEnabled = true;

    public OverlayTracker(Overlay overlay) {
        _trackerService = MainApplication.getApplication().getApplicationGraph().get(TrackerService.class);
        _overlay = overlay;
    }

    public void setOwnTrackingEnabled(boolean enabled) {
        _ownTrackingEnabled = enabled;
    }

    /** Sends action with the overlay's id when this overlay's tracking and the tracker are both on. */
    public void track(String action) {
        if (_ownTrackingEnabled && _trackerService.getTrackerEnabled()) {
            _trackerService.trackEvent(action, _overlay.id);
        }
    }
}
