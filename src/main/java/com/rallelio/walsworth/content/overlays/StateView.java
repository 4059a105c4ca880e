/*
 * Renders the asset of one multi-state overlay state for the given orientation through the overlay
 * factory's renderer factory and stretches it to the view's bounds.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.widget.ImageView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.folioview.controller.FolioViewUtils;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.MultiStateOverlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

/**
 * Shows the asset of one state of a multi-state overlay.
 */
public class StateView extends ImageView
{
	public StateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayFactory factory, FolioViewUtils folioViewUtils, ThreadUtils threadUtils, OverlayTracker tracker, SignalFactory signalFactory)
	{
		super(context);
		// Portrait and landscape assets are chosen once here; a state may define only one of them.
		Asset asset = (orientation == Orientation.PORTRAIT ? state.portraitAsset : state.landscapeAsset);
		setScaleType(ScaleType.FIT_XY);
		// A state with no asset for this orientation leaves the view without an image rather than
		// failing.
		if (asset != null)
			setImageBitmap(factory._rendererFactory.rendererForAsset(article, asset).getBitmap());
	}
}
