/*
 * Shows one asset as an ImageView stretched to its bounds, taking the bitmap from the
 * IAssetRenderer the first time the content comes into view. Leaving the far range clears the
 * drawable, so the next onInView asks the renderer again, which for a PDF asset may hand back the
 * page it kept.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;

/**
 * Shows an asset's bitmap while in view; drops it when leaving.
 */
public class ImageOverlayView extends ImageView implements IOverlayView
{
	private final Article _article;
	private final Overlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;

	public ImageOverlayView(Context context, Article article, Overlay overlay, Asset asset, Orientation orientation, final IAssetRenderer renderer, LoadPriority.ContentType contentType, SignalFactory signalFactory, final boolean fadeInOnLoad)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		setScaleType(ScaleType.FIT_XY);
		_delegate = new ContentLifecycleDelegate(this, contentType, signalFactory)
		{
			@Override
			public void onInView()
			{
				super.onInView();
				// Repeated onInView calls keep the shown image; only an empty view asks the
				// renderer, and it does so synchronously on the calling thread.
				if (getDrawable() == null)
				{
					setImageBitmap(renderer.getBitmap());
					if (fadeInOnLoad)
					{
						// Alpha is set to 0 before animating to 1, so the fade starts from
						// invisible and not from the current alpha.
						setAlpha(0f);
						animate().alpha(1f);
					}
				}
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				// Clearing to null is what lets the check in onInView load the bitmap again.
				setImageDrawable(null);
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
