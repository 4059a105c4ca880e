/*
 * Common contract through which containers such as CrossfadeOverlayView reach an overlay's Android
 * view, its article and model data, its tracker, and the lifecycle delegate that receives in-view
 * and exit calls.
 */
package com.rallelio.walsworth.content.overlays;

import android.view.View;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;

/**
 * The view shown for one overlay of an article.
 */
public interface IOverlayView
{
	View getView();

	Article getArticle();

	Overlay getData();

	OverlayTracker getTracker();

	ContentLifecycleDelegate getLifecycleDelegate();
}
