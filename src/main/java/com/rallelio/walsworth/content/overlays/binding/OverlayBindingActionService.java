/*
 * Maps each loaded overlay to its view under the key "articleId/overlayId". Registering the same
 * article and overlay again replaces the earlier view, and unregistering a key that is not present
 * leaves the map unchanged.
 */
package com.rallelio.walsworth.content.overlays.binding;

import android.view.View;

import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;

import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the views of the overlays that are loaded, by article and overlay id.
 */
@Singleton
public class OverlayBindingActionService
{
	private final Map<String, View> _views = new HashMap<>();

	@Inject
	public OverlayBindingActionService()
	{}

	public void registerOverlay(Article article, Overlay overlay, View view)
	{
		// The article id is part of the key, so overlays with equal ids in different articles do
		// not collide.
		_views.put(article.getId() + "/" + overlay.id, view);
	}

	public void unregisterOverlay(Article article, Overlay overlay)
	{
		_views.remove(article.getId() + "/" + overlay.id);
	}
}
