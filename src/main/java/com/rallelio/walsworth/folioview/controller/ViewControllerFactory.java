/*
 * Keeps the collaborators injected once and passes them to each new reading-view controller, so
 * callers supply only the activity and folio. Each create call returns a new controller. Every
 * FolioViewController receives the same injected NavigationController.
 */
package com.rallelio.walsworth.folioview.controller;

import android.app.Activity;

import com.rallelio.walsworth.content.overlays.OverlayFactory;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates the controllers of the reading view.
 */
@Singleton
public class ViewControllerFactory {
    private final OverlayFactory _overlayFactory;
    private final NavigationController _navigationController;
    private final DeviceUtils _deviceUtils;
    private final ThreadUtils _threadUtils;

    @Inject
    public ViewControllerFactory(OverlayFactory overlayFactory, NavigationController navigationController,
            DeviceUtils deviceUtils, ThreadUtils threadUtils) {
        _overlayFactory = overlayFactory;
        _navigationController = navigationController;
        _deviceUtils = deviceUtils;
        _threadUtils = threadUtils;
    }

    /**
     * The HUD controller needs only the thread helper, which runs its hide timer.
     */
    public HudViewController createHudViewController(Activity activity, Folio folio) {
        return new HudViewController(activity, folio, _threadUtils);
    }

    /**
     * The argument order is folio then activity, the reverse of FolioViewController's constructor.
     * The new controller subscribes to navigation and builds its views at once, so the caller must
     * call its onDestroy.
     */
    public FolioViewController createFolioController(Folio folio, Activity activity) {
        return new FolioViewController(activity, folio, _overlayFactory, _navigationController, _deviceUtils, _threadUtils);
    }
}
