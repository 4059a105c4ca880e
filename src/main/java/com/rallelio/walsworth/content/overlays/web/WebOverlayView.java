/*
 * Loads an overlay's url in a WebView with JavaScript and file access enabled, and attaches a
 * ReadingApiMediator to the view before the page loads. Its content lifecycle delegate has no
 * auto-start behaviour, and the accessors expose the article, overlay data, tracker and delegate
 * to the overlay framework.
 */
package com.rallelio.walsworth.content.overlays.web;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.IOverlayDataStore;
import com.rallelio.walsworth.content.overlays.IOverlayView;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.foliomodel.WebviewOverlay;
import com.rallelio.walsworth.jsapi.ReadingApiMediator;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.MediaUtils;

/**
 * A WebView on the overlay's url, with the reading JavaScript API.
 */
public class WebOverlayView extends WebView implements IOverlayView
{
	private final Article _article;
	private final WebviewOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;

	public WebOverlayView(Context context, Article article, WebviewOverlay overlay, IOverlayDataStore dataStore, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		_delegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory);
		setContentDescription(overlay.contentDescriptionForAutomation);
		// JavaScript must be on for pages that use the reading API.
		getSettings().setJavaScriptEnabled(true);
		// Relative overlay urls resolve to files in the article's folder, which the WebView can
		// load only with file access allowed.
		getSettings().setAllowFileAccess(true);
		// Created before loadUrl so it is in place when the page starts running; no reference to
		// it is kept here.
		new ReadingApiMediator(this);
		// Resolves the overlay url against the article, so relative paths point into the article's
		// folder.
		loadUrl(MediaUtils.resolve(article, overlay.url).toString());
	}

	@Override
	public View getView()
	{
		return this;
	}

	@Override
	public Article getArticle()
	{
		return _article;
	}

	@Override
	public Overlay getData()
	{
		return _overlay;
	}

	@Override
	public OverlayTracker getTracker()
	{
		return _tracker;
	}

	@Override
	public ContentLifecycleDelegate getLifecycleDelegate()
	{
		return _delegate;
	}
}
