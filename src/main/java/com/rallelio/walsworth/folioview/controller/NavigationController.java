package com.rallelio.walsworth.folioview.controller;

import android.app.Activity;
import android.content.Intent;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.library.LibraryActivity;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.ScrollPosition;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ModificationKey;

import java.util.ArrayDeque;
import java.util.Deque;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Moves the reader between the articles of the current folio and keeps the back stack of positions.
 */
@Singleton
public class NavigationController {
    private final ModificationKey _key;
    private final Signal<Void> _newPositionSavedSignal;
    private final Signal<Void> _navigatedBackSignal;
    private final Signal<Void> _positionChangedSignal;
    private final Deque<ScrollPosition> _backStack = new ArrayDeque<>();
    private Folio _folio;

    @Inject
    public NavigationController(SignalFactory signalFactory, ModificationKey key) {
        _key = key;
        _newPositionSavedSignal = signalFactory.createSignal();
        _navigatedBackSignal = signalFactory.createSignal();
        _positionChangedSignal = signalFactory.createSignal();
    }

    /** Sets the folio being read; the back stack is kept only while the folio stays the same. */
    public void setCurrentFolio(Folio folio) {
        if (folio != _folio) {
            _folio = folio;
            _backStack.clear();
        }
    }

    /** Dispatched when a position was pushed on the back stack. */
    public Signal<Void> getNewPositionSavedSignal() {
        return _newPositionSavedSignal;
    }

    /** Dispatched after going back to the last saved position. */
    public Signal<Void> getNavigatedBackSignal() {
        return _navigatedBackSignal;
    }

    /** Dispatched whenever the folio's scroll position changed. */
    public Signal<Void> getPositionChangedSignal() {
        return _positionChangedSignal;
    }

    /** Index of the article to show; the beginning of a right-bound folio is its last article. */
    public int getFocusIndex() {
        ScrollPosition position = _folio.getScrollPosition();
        if (position.equals(ScrollPosition.BEGINNING) && _folio.isRightBinding()) {
            return _folio.getArticles().size() - 1;
        }
        return position.getFocusIndex();
    }

    /** Saves the current position on the back stack and moves to the article at index. */
    public void goToArticle(int index) {
        if (index < 0 || index >= _folio.getArticles().size() || index == getFocusIndex()) {
            return;
        }
        DpsLog.d(DpsLogCategory.FOLIO_VIEW, "Navigating to article %d of %s", index, _folio.getId());
        _backStack.push(_folio.getScrollPosition());
        _newPositionSavedSignal.dispatch(null);
        setPosition(new ScrollPosition(index));
    }

    public boolean canGoToPreviousReadingPosition() {
        return !_backStack.isEmpty();
    }

    /** Returns to the position last pushed on the back stack. */
    public void goToLastSavedPosition() {
        if (_backStack.isEmpty()) {
            return;
        }
        setPosition(_backStack.pop());
        _navigatedBackSignal.dispatch(null);
    }

    /** Returns to the library and closes the reader. */
    public void gotoLibrary() {
        Activity activity = MainApplication.getCurrentActivity();
        Intent intent = new Intent(activity, LibraryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
    }

    private void setPosition(ScrollPosition position) {
        _folio.setScrollPosition(_key, position);
        _positionChangedSignal.dispatch(null);
    }
}
