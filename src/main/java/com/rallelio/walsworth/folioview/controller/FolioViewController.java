/*
 * Builds a drawer layout whose main pane shows one article of a folio, a page image under
 * positioned overlay views, and whose left drawer lists every article title. Both the navigation
 * controller's position-changed signal and taps in the contents list lead to showArticle.
 * showArticle first calls leaveArticle to unfocus and remove the old overlays, then rebuilds the
 * pane for the current focus index. An article that is not yet parsed is rechecked on the UI
 * thread through one pending watcher until it is parsed or the controller is destroyed. onDestroy
 * detaches the signal handler and must be called when the view goes away.
 */
package com.rallelio.walsworth.folioview.controller;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.IOverlayView;
import com.rallelio.walsworth.content.overlays.OverlayFactory;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.folioview.view.FolioDrawerLayout;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Folio;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.utils.DeviceUtils;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current article of a folio (page image and overlays) with the contents list in a drawer.
 */
public class FolioViewController {
    /**
     * Delay before the parse watcher rechecks an unparsed article.
     */
    private static final long PARSE_POLL_MILLIS = 250;
    /**
     * Drawer width in density-independent pixels, converted in the constructor: at density 2.0 the
     * drawer is 560 px wide.
     */
    private static final int CONTENTS_WIDTH_DP = 280;

    private final Activity _activity;
    private final Folio _folio;
    private final OverlayFactory _overlayFactory;
    private final NavigationController _navigationController;
    private final DeviceUtils _deviceUtils;
    private final ThreadUtils _threadUtils;

    private final FolioDrawerLayout _drawerLayout;
    private final FrameLayout _articleLayout;
    /**
     * Overlay views of the shown article in the order they were added; leaveArticle unfocuses each
     * one before clearing the list.
     */
    private final List<IOverlayView> _overlayViews = new ArrayList<>();
    /**
     * Article last chosen by showArticle, including an unparsed one; the parse watcher reads it,
     * so it is set before waitForParse is called.
     */
    private Article _article = null;
    /**
     * True while a watcher run is posted, so repeated showArticle calls during parsing post at
     * most one watcher.
     */
    private boolean _waitingForParse = false;
    /**
     * Set by onDestroy so that a watcher already posted stops instead of rebuilding views.
     */
    private boolean _destroyed = false;

    /** Shows the article of the new position. */
    private final Signal.Handler<Void> _positionChangedHandler = new Signal.Handler<Void>() {
        @Override
        public void onDispatch(Void data) {
            showArticle();
        }
    };

    /** Shows the current article once FolioParse has parsed it. */
    private final Runnable _parseWatcher = new Runnable() {
        @Override
        public void run() {
            // Cleared first so that waitForParse below can post the next run.
            _waitingForParse = false;
            if (_destroyed) {
                return;
            }
            // Reads _article now, which may have changed since posting if the position moved, so
            // the watcher follows the latest article.
            if (_article.isParsed()) {
                showArticle();
            } else {
                waitForParse();
            }
        }
    };

    public FolioViewController(Activity activity, Folio folio, OverlayFactory overlayFactory,
            NavigationController navigationController, DeviceUtils deviceUtils, ThreadUtils threadUtils) {
        _activity = activity;
        _folio = folio;
        _overlayFactory = overlayFactory;
        _navigationController = navigationController;
        _deviceUtils = deviceUtils;
        _threadUtils = threadUtils;

        _drawerLayout = new FolioDrawerLayout(activity);
        _articleLayout = new FrameLayout(activity);
        // The article pane is added first at full size, making it the drawer layout's content; the
        // list added next becomes the left drawer.
        _drawerLayout.addView(_articleLayout, new DrawerLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int contentsWidth = (int) (CONTENTS_WIDTH_DP * activity.getResources().getDisplayMetrics().density);
        _drawerLayout.addView(createContentsList(), new DrawerLayout.LayoutParams(
                contentsWidth, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.LEFT));

        // Subscribes before the first showArticle; NavigationController is a singleton that
        // outlives this controller, so onDestroy removes the handler.
        _navigationController.getPositionChangedSignal().add(_positionChangedHandler);
        showArticle();
    }

    /** The root view: a FolioDrawerLayout. */
    public View getView() {
        return _drawerLayout;
    }

    /**
     * The flag stops any posted watcher, removing the handler stops further rebuilds, and
     * leaveArticle releases the overlays and views.
     */
    public void onDestroy() {
        _destroyed = true;
        _navigationController.getPositionChangedSignal().remove(_positionChangedHandler);
        leaveArticle();
    }

    /** The list of article titles; a tap goes to the article and closes the drawer. */
    private ListView createContentsList() {
        List<String> titles = new ArrayList<>();
        for (Article article : _folio.getArticles()) {
            titles.add(article.getTitle());
        }
        ListView list = new ListView(_activity);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(new ArrayAdapter<>(_activity, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list position equals the article index because titles were added in
                // getArticles order; goToArticle ignores the current index, so tapping the shown
                // article only closes the drawer.
                _navigationController.goToArticle(position);
                _drawerLayout.closeDrawer(Gravity.LEFT);
            }
        });
        return list;
    }

    /** Replaces what is shown with the article at the current position. */
    private void showArticle() {
        // Runs even when the new article is unparsed, so the pane stays empty while waiting.
        leaveArticle();
        // For a right-bound folio at its beginning, getFocusIndex returns the last article.
        _article = _folio.getArticles().get(_navigationController.getFocusIndex());
        if (!_article.isParsed()) {
            waitForParse();
            return;
        }

        ImageView pageView = new ImageView(_activity);
        // MATRIX scaling draws the bitmap unscaled from the top-left corner, the same origin from
        // which the overlay margins below are measured.
        pageView.setScaleType(ImageView.ScaleType.MATRIX);
        if (_article.getPageUri() != null) {
            loadPage(pageView, _article.getPageUri());
        }
        _articleLayout.addView(pageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Orientation orientation = _deviceUtils.getCurrentOrientation();
        for (Overlay overlay : _article.getOverlays()) {
            // Picks the rectangle for the current device orientation; an overlay with no rectangle
            // for it is skipped without asking the factory.
            Rect bounds = (orientation == Orientation.PORTRAIT ? overlay.portraitBounds : overlay.landscapeBounds);
            IOverlayView view = (bounds == null ? null
                    : _overlayFactory.contentForOverlay(_activity, _article, overlay, _article, orientation));
            // The factory can return null for an overlay it cannot show; that overlay is skipped.
            if (view == null) {
                continue;
            }
            // Places the overlay absolutely: bounds of left 10, top 20, right 110, bottom 70
            // become a 100 by 50 view with margins 10 and 20.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(bounds.width(), bounds.height());
            params.leftMargin = bounds.left;
            params.topMargin = bounds.top;
            _articleLayout.addView(view.getView(), params);
            _overlayViews.add(view);
        }
        // Lifecycle calls start only after all overlays are attached: each gets onInView then
        // onFocus, the reverse of leaveArticle's onUnfocus then onExitFar.
        for (IOverlayView view : _overlayViews) {
            ContentLifecycleDelegate delegate = view.getLifecycleDelegate();
            delegate.onInView();
            delegate.onFocus();
        }
    }

    /** Stops the overlays of the shown article and removes its views. */
    private void leaveArticle() {
        for (IOverlayView view : _overlayViews) {
            ContentLifecycleDelegate delegate = view.getLifecycleDelegate();
            delegate.onUnfocus();
            delegate.onExitFar();
        }
        _overlayViews.clear();
        // Also removes the page image, which is not in _overlayViews.
        _articleLayout.removeAllViews();
    }

    private void waitForParse() {
        // Posting only when no run is pending keeps a single watcher in flight.
        if (!_waitingForParse) {
            _waitingForParse = true;
            _threadUtils.postOnUiThread(_parseWatcher, PARSE_POLL_MILLIS, false);
        }
    }

    private void loadPage(ImageView pageView, Uri pageUri) {
        // try-with-resources closes the stream; an IOException is logged and the page view is left
        // without a bitmap.
        try (InputStream in = _activity.getContentResolver().openInputStream(pageUri)) {
            pageView.setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            DpsLog.e(DpsLogCategory.FOLIO_VIEW, e, "Cannot load page %s", pageUri);
        }
    }
}
