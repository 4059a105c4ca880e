/*
 * Combines up to three overlay views in one FrameLayout, added in thumbnail, content, viewport
 * order so later layers draw above earlier ones, and forwards its lifecycle to them. On coming
 * into view, the thumbnail fades out if the second layer already shows a bitmap; on leaving the
 * far range every layer is released and the thumbnail made opaque again for the next visit.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.signal.SignalFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks thumbnail, content and viewport layers (any may be null); the thumbnail fades out once
 * the layers above it are loaded.
 */
public class CrossfadeOverlayView extends FrameLayout implements IOverlayView
{
	/**
	 * Used when duration is negative, so -1 gives a 300 ms fade.
	 */
	private static final int DEFAULT_DURATION = 300;

	private final Article _article;
	private final Overlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;
	private final List<IOverlayView> _layers = new ArrayList<>();

	/** @param duration crossfade length in ms, -1 for the default. */
	public CrossfadeOverlayView(Context context, LoadPriority.ContentType contentType, final IOverlayView thumbnail, IOverlayView content, IOverlayView viewport, SignalFactory signalFactory, Article article, Overlay overlay, final int duration)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		for (IOverlayView layer : new IOverlayView[] {thumbnail, content, viewport})
		{
			if (layer != null)
			{
				_layers.add(layer);
				addView(layer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			}
		}
		// Only onInView and onExitFar reach the layers; NEAR, FAR and focus calls stay with this
		// delegate.
		_delegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				// Layers get onInView first, so an image layer has loaded its bitmap before the
				// check below reads it.
				for (IOverlayView layer : _layers)
					layer.getLifecycleDelegate().onInView();
				// The second stored layer is the content, or the viewport when content is null;
				// its view must be an ImageView holding a BitmapDrawable, and the fade runs only
				// when that bitmap exists.
				if (thumbnail != null && _layers.size() > 1 && ((BitmapDrawable) ((ImageView) _layers.get(1).getView()).getDrawable()).getBitmap() != null)
					thumbnail.getView().animate().alpha(0f).setDuration(duration < 0 ? DEFAULT_DURATION : duration);
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				for (IOverlayView layer : _layers)
					layer.getLifecycleDelegate().onExitFar();
				// Restoring full alpha means the thumbnail covers the reloaded layers until the
				// next fade.
				if (thumbnail != null)
					thumbnail.getView().setAlpha(1f);
			}
		};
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
