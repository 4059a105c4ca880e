package com.rallelio.walsworth.folioview.controller;

import android.app.ActionBar;
import android.app.Activity;
import android.view.WindowManager;

import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

/**
 * Shows and hides the HUD of the reading view, which is the activity's action bar.
 */
public class HudViewController {
    private static final long HUD_TIMEOUT_MILLIS = 3000;

    private final Activity _activity;
    private final ThreadUtils _threadUtils;
    /** The timer whose expiry hides the HUD; an older one does nothing. */
    private Runnable _hudTimer = null;

    public HudViewController(Activity activity, Folio folio, ThreadUtils threadUtils) {
        _activity = activity;
        _threadUtils = threadUtils;
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(folio.getTitle());
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    public void hideHud() {
        _hudTimer = null;
        ActionBar actionBar = _activity.getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        _activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Shows the HUD and starts the timer that hides it again. */
    public void showHud() {
        _activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ActionBar actionBar = _activity.getActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        startHudTimer();
    }

    public boolean hudIsVisible() {
        ActionBar actionBar = _activity.getActionBar();
        return actionBar != null && actionBar.isShowing();
    }

    /** Hides the HUD after a few seconds unless it is hidden or the timer restarted before. */
    public void startHudTimer() {
        _hudTimer = new Runnable() {
            @Override
            public void run() {
                if (_hudTimer == this) {
                    hideHud();
                }
            }
        };
        _threadUtils.postOnUiThread(_hudTimer, HUD_TIMEOUT_MILLIS, false);
    }
}
