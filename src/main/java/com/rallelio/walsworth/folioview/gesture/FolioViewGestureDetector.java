package com.rallelio.walsworth.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rallelio.walsworth.MainApplication;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Detects the gestures of the reading view and hands them to the FolioViewGestureListener.
 */
@Singleton
public class FolioViewGestureDetector {
    private final GestureDetector _detector;

    @Inject
    public FolioViewGestureDetector(FolioViewGestureListener listener) {
        _detector = new GestureDetector(MainApplication.getAppContext(), listener);
    }

    public boolean onTouchEvent(MotionEvent event) {
        return _detector.onTouchEvent(event);
    }
}
