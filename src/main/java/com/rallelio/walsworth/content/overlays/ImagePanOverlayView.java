/*
 * Shows one orientation-specific asset inside a HorizontalScrollView, so an image wider than the
 * view scrolls sideways. The bitmap is rendered once in the constructor through the graph's
 * RendererFactory and kept for the view's life; the plain lifecycle delegate only records state
 * and neither loads nor releases it.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.RendererFactory;
import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.ImagePanOverlay;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;

/**
 * Shows the asset at the view's height; the part beside the bounds pans into view.
 */
public class ImagePanOverlayView extends HorizontalScrollView implements IOverlayView
{
	private final Article _article;
	private final ImagePanOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;

	public ImagePanOverlayView(Context context, Article article, ImagePanOverlay overlay, Orientation orientation, SignalFactory signalFactory)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		// Always the OVERLAY content type.
		_delegate = new ContentLifecycleDelegate(this, LoadPriority.ContentType.OVERLAY, signalFactory);
		setContentDescription(overlay.contentDescriptionForAutomation);

		// Portrait takes portraitAsset; any other orientation takes landscapeAsset.
		Asset asset = (orientation == Orientation.PORTRAIT ? overlay.portraitAsset : overlay.landscapeAsset);
		ImageView image = new ImageView(context);
		// With adjustViewBounds, a wrap-content width and a match-parent height, the image keeps
		// the bitmap's aspect ratio and its width follows the height: a 2000×500 bitmap in a
		// 400-pixel-tall view is 1600 wide and scrolls across a narrower view.
		image.setAdjustViewBounds(true);
		// Through the renderers, so that a PDF asset shows its page too.
		image.setImageBitmap(MainApplication.getApplication().getApplicationGraph().get(RendererFactory.class).rendererForAsset(article, asset).getBitmap());
		addView(image, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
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
