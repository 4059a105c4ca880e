package com.rallelio.walsworth.folioview.gesture;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rallelio.walsworth.folioview.controller.NavigationController;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles the gestures on the reading view that no child view took: taps go to the unhandled
 * listener, a horizontal fling moves to the next or previous article.
 */
@Singleton
public class FolioViewGestureListener extends GestureDetector.SimpleOnGestureListener {
    /** A fling must cover this part of the root's width to change the article. */
    private static final float MIN_FLING_WIDTH_FRACTION = 0.2f;

    private final NavigationController _navigationController;
    private View _root = null;
    private GestureDetector.OnDoubleTapListener _unhandledListener = null;

    @Inject
    public FolioViewGestureListener(NavigationController navigationController) {
        _navigationController = navigationController;
    }

    public void setRoot(View root) {
        _root = root;
    }

    public void setUnhandledOnDoubleTapListener(GestureDetector.OnDoubleTapListener listener) {
        _unhandledListener = listener;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return _unhandledListener != null && _unhandledListener.onSingleTapConfirmed(e);
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return _unhandledListener != null && _unhandledListener.onDoubleTap(e);
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return _unhandledListener != null && _unhandledListener.onDoubleTapEvent(e);
    }

    /** A fling to the left shows the next article, to the right the previous one. */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (e1 == null || _root == null) {
            return false;
        }
        float dx = e2.getX() - e1.getX();
        float dy = e2.getY() - e1.getY();
        if (Math.abs(dx) < _root.getWidth() * MIN_FLING_WIDTH_FRACTION || Math.abs(dx) < Math.abs(dy)) {
            return false;
        }
        _navigationController.goToArticle(_navigationController.getFocusIndex() + (dx < 0 ? 1 : -1));
        return true;
    }
}
