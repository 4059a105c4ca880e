/*
 * Builds the view for each overlay node of an article, picking a view class by the node's runtime
 * type and handing it the injected services it needs. An image overlay can become up to three
 * layered views: a thumbnail, the main asset and a PDF viewport render. When there is more than
 * the main view, they are wrapped in a crossfade view. A hyperlink is turned into a local button
 * node with a click binding that opens its link, then built like any button. Multi-state views
 * receive the factory itself, and the package-private helpers build state views and
 * audio-notification parts for views in this package.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.MediaPlaybackManager;
import com.rallelio.walsworth.content.RendererFactory;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.content.overlays.web.WebOverlayView;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.AudioOverlay;
import com.rallelio.walsworth.foliomodel.ButtonOverlay;
import com.rallelio.walsworth.foliomodel.Dimension;
import com.rallelio.walsworth.foliomodel.HyperlinkOverlay;
import com.rallelio.walsworth.foliomodel.ImageOverlay;
import com.rallelio.walsworth.foliomodel.ImagePanOverlay;
import com.rallelio.walsworth.foliomodel.ImageSequenceOverlay;
import com.rallelio.walsworth.foliomodel.MultiStateOverlay;
import com.rallelio.walsworth.foliomodel.OnEventOverlayBinding;
import com.rallelio.walsworth.foliomodel.OpenLinkAction;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.foliomodel.PdfAsset;
import com.rallelio.walsworth.foliomodel.RasterAsset;
import com.rallelio.walsworth.foliomodel.ScrollableFrameOverlay;
import com.rallelio.walsworth.foliomodel.VideoOverlay;
import com.rallelio.walsworth.foliomodel.WebviewOverlay;
import com.rallelio.walsworth.folioview.controller.FolioViewUtils;
import com.rallelio.walsworth.folioview.model.FolioViewModel;
import com.rallelio.walsworth.folioview.model.VideoOverlayViewModel;
import com.rallelio.walsworth.image.BitmapFactory;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.pdf.PdfManager;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.BitmapUtils;
import com.rallelio.walsworth.utils.MediaUtils;
import com.rallelio.walsworth.utils.concurrent.BackgroundExecutor;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Factory class for creating overlay components.
 */
@Singleton
public class OverlayFactory
{
	/**
	 * Field injection fills these after the no-argument constructor runs, so any method called
	 * before injection would pass nulls into the views it builds.
	 */
	@Inject RendererFactory _rendererFactory;
	@Inject FolioViewUtils _folioViewUtils;
	@Inject BitmapFactory _bitmapFactory;
	@Inject PdfManager _pdfManager;
	@Inject FolioViewModel _folioViewModel;
	@Inject ThreadUtils _threadUtils;
	@Inject SignalFactory _signalFactory;
	@Inject ActivityLifecycleService _activityLifecycleService;
	@Inject OverlayBindingActionService _bindingService;
	@Inject BitmapUtils _bitmapUtils;
	@Inject BackgroundExecutor _executor;
	@Inject MediaPlaybackManager _mediaManager;
	@Inject MediaUtils _mediaUtils;


	public OverlayFactory()
	{}

	/**
	 * Provides an overlay view instance based the supplied overlay node and context.
	 *
	 * @param context       Current Android context.
	 * @param article       Current article.
	 * @param overlay       Overlay node supplied by Folio document.
	 * @param dataStore     Content data store for new content object.
	 * @param orientation   Either PORTRAIT or LANDSCAPE layout.
	 *
	 * @return              Content view instance to represent the overlay.
	 */
	public IOverlayView contentForOverlay(Context context, Article article, Overlay overlay, IOverlayDataStore dataStore, Orientation orientation)
	{
		// Stays null for a null overlay or a type matched by no branch below, so callers must
		// handle a null result. The first matching instanceof wins, so a subtype placed after one
		// of its supertypes would never reach its own branch.
		IOverlayView content = null;

		if (overlay instanceof ImageOverlay)
		{
			content = contentForImageOverlay(context, article, (ImageOverlay)overlay, orientation);
		}
		else if (overlay instanceof HyperlinkOverlay)
		{
			content = contentForHyperlinkOverlay(context, article, (HyperlinkOverlay)overlay, dataStore, orientation);
		}
		else if (overlay instanceof MultiStateOverlay)
		{
			content = contentForContainerOverlay(context, article, (MultiStateOverlay)overlay, dataStore, orientation);
		}
		else if (overlay instanceof ButtonOverlay)
		{
			content = contentForButtonOverlay(context, article, (ButtonOverlay)overlay, dataStore, orientation);
		}
		else if (overlay instanceof WebviewOverlay)
		{
			content = new WebOverlayView(context, article, (WebviewOverlay)overlay, dataStore, _activityLifecycleService, _signalFactory);
		}
		else if (overlay instanceof VideoOverlay)
		{
			// Video views are built from the view model that _folioViewModel returns for this
			// overlay and article, not from the raw node. The cast throws ClassCastException if
			// that model is not a VideoOverlayViewModel.
			content = new VideoOverlayView(context, article, (VideoOverlayViewModel)_folioViewModel.getOverlay(overlay, article), orientation, _bindingService, _activityLifecycleService, _signalFactory);
		}
		else if (overlay instanceof ScrollableFrameOverlay)
		{
			content = new ScrollableFrameOverlayView(context, article, (ScrollableFrameOverlay)overlay, orientation, _signalFactory);
		}
		else if (overlay instanceof ImageSequenceOverlay)
		{
			content = new ImageSequenceOverlayView(article, (ImageSequenceOverlay)overlay, context, orientation, _bitmapUtils, _activityLifecycleService);
		}
		else if (overlay instanceof ImagePanOverlay)
		{
			content = new ImagePanOverlayView(context, article, (ImagePanOverlay)overlay, orientation, _signalFactory);
		}
		else if (overlay instanceof AudioOverlay)
		{
			content = new AudioOverlayView(context, article, (AudioOverlay)overlay, orientation, _bindingService, _executor, _activityLifecycleService, _threadUtils, _mediaUtils, _mediaManager, _bitmapFactory, _bitmapUtils, _signalFactory);
		}
		return content;
	}

	/**
	 * Builds the main image view for the orientation's asset. It may add a thumbnail layer (when a
	 * PDF thumbnail exists) and a viewport layer (when the asset is a PDF), and wraps any extra
	 * layer in a crossfade view. Returns null when the orientation has no asset.
	 */
	private IOverlayView contentForImageOverlay(Context context, Article article, ImageOverlay overlay, Orientation orientation)
	{
		Asset asset, thumbnail;
		IOverlayView content;
		IAssetRenderer renderer;
		ImageOverlayView viewportView, thumbnailView;
		boolean fadeInOnLoad;

		content = null;
		viewportView = thumbnailView = null;

		//--------------------------------------------------
		// Standalone image.
		//--------------------------------------------------
		asset     = (orientation == Orientation.PORTRAIT ? overlay.portraitAsset       : overlay.landscapeAsset);
		// The thumbnail is only the orientation's PDF thumbnail and may be null, in which case no
		// thumbnail layer is made.
		thumbnail = (orientation == Orientation.PORTRAIT ? overlay.portraitPdfThumbnail : overlay.landscapePdfThumbnail);

		// With no asset for this orientation, the method logs a warning and returns null.
		if (asset == null)
		{
			DpsLog.w(DpsLogCategory.OVERLAYS, "OverlayFactory.contentForImageOverlay asset is NULL for %s", orientation);
		}
		else
		{
			//--------------------------------------------------
			// Main asset.
			//--------------------------------------------------
			fadeInOnLoad = !(asset instanceof PdfAsset);
			// Raster assets fade in on load and PDF assets do not; the same flag is passed to
			// every layer built below.
			if (thumbnail != null)
			{
				// For a raster main asset, the thumbnail view still gets a renderer for the main
				// asset, and only the thumbnail asset object differs. For a PDF main asset, the
				// renderer draws the thumbnail itself.
				if (!(asset instanceof PdfAsset))
					renderer = _rendererFactory.rendererForAsset(article, asset);
				else
					renderer = _rendererFactory.rendererForAsset(article, thumbnail);

				thumbnailView = new ImageOverlayView(context, article, overlay, thumbnail, orientation, renderer, LoadPriority.ContentType.OVERLAY_BACKGROUND, _signalFactory, fadeInOnLoad);
			}

			// A PDF main asset gets a PDF renderer with the viewport flag false. The viewport
			// render is made separately below.
			if (!(asset instanceof PdfAsset))
				renderer = _rendererFactory.rendererForAsset(article, asset);
			else
				renderer = _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, false /* not viewport*/);


			// The main view loads at OVERLAY priority, below the thumbnail's OVERLAY_BACKGROUND
			// and the viewport's OVERLAY_VIEWPORT types.
			content = new ImageOverlayView(context, article, overlay, asset, orientation, renderer, LoadPriority.ContentType.OVERLAY, _signalFactory, fadeInOnLoad);

			//--------------------------------------------------
			// Viewport image.
			//--------------------------------------------------
			if (asset instanceof PdfAsset)
			{
				// Same PDF asset, rendered again with the viewport flag true, as a third layer.
				renderer = _rendererFactory.rendererForPdfAsset(article, (PdfAsset)asset, true, true /* viewport */);
				viewportView = new ImageOverlayView(context, article, overlay, asset, orientation, renderer, LoadPriority.ContentType.OVERLAY_VIEWPORT, _signalFactory, fadeInOnLoad);
			}

			// A raster image without a thumbnail stays a plain ImageOverlayView. A PDF always has
			// a viewport layer, so it is always wrapped; a missing thumbnail is passed as null.
			if (viewportView != null || thumbnailView != null)
				content = new CrossfadeOverlayView(context, LoadPriority.ContentType.OVERLAY, thumbnailView, content, viewportView, _signalFactory, article, overlay, -1);

			//--------------------------------------------------
			// Set label for Folio Automation.
			//--------------------------------------------------
			if (overlay.contentDescriptionForAutomation != null)
		 		content.getView().setContentDescription(overlay.contentDescriptionForAutomation);
		}

		return content;
	}

	/**
	 * Turns a hyperlink node into a button node and builds it as a button. Returns null when the
	 * current orientation has no bounds.
	 */
	private ButtonOverlayView contentForHyperlinkOverlay(Context context, Article article, HyperlinkOverlay hyperlink, IOverlayDataStore dataStore, Orientation orientation)
	{
		ButtonOverlayView content;
		ButtonOverlay btn;
		OnEventOverlayBinding binding;
		Rect region;

		region =  (orientation == Orientation.PORTRAIT ? hyperlink.portraitBounds : hyperlink.landscapeBounds);
		if (region == null)
		{
			content = null; //no bounds, nothing to show.
		}
		else
		{
			//--------------------------------------------------
			// Create local object that mimics a button.
			//--------------------------------------------------
			btn = new ButtonOverlay(hyperlink.id);
			// Both orientations' bounds are copied, not just the current one, so the button node
			// matches the hyperlink in either layout.
			btn.portraitBounds                                       = hyperlink.portraitBounds;
			btn.landscapeBounds                                      = hyperlink.landscapeBounds;
			btn.contentDescriptionForAutomation                      = hyperlink.contentDescriptionForAutomation;

			binding  = new OnEventOverlayBinding(OnEventOverlayBinding.Type.CLICK);
			// A single CLICK binding carries the link's URI, confirmation and in-app flags; this
			// binding is what makes a tap open the link.
			binding.action = new OpenLinkAction(hyperlink.uri, hyperlink.requestNavigationConfirmation, hyperlink.openInApplication);

			btn.bindings.add(binding);

			//--------------------------------------------------
			// Set focus asset, image is up state.
			//--------------------------------------------------
			if (hyperlink.upStateAssetUri != null)
				btn.portraitNormalAsset = btn.landscapeNormalAsset = new RasterAsset(hyperlink.upStateAssetUri, new Dimension(region.width(), region.height()));

			//--------------------------------------------------
			// Set focus asset, image is down or touch state.
			//--------------------------------------------------
			if (hyperlink.downStateAssetUri != null)
				btn.portraitDownAsset = btn.landscapeDownAsset = new RasterAsset(hyperlink.downStateAssetUri, new Dimension(region.width(), region.height()));

			// The button view is built from the local node, then its tracker has own tracking
			// turned off.
			content = contentForButtonOverlay(context, article, btn, dataStore, orientation);
			content.getTracker().setOwnTrackingEnabled(false);
		}

		return content;
	}

	private ButtonOverlayView contentForButtonOverlay(Context context, Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Orientation orientation)
	{
		return new ButtonOverlayView(article, overlay, dataStore, context, orientation, _bindingService, _rendererFactory, _signalFactory, _threadUtils, _bitmapUtils);
	}

	private MultiStateOverlayView contentForContainerOverlay(Context context, Article article, MultiStateOverlay container, IOverlayDataStore dataStore, Orientation orientation)
	{
		// Passes this factory and a fresh slideshow task factory to each multi-state view.
		return new MultiStateOverlayView(article, container, dataStore, context, orientation, this, _activityLifecycleService, new MultiStateOverlayView.PlaySlideshowTaskFactory(), _signalFactory, _threadUtils, _bindingService);
	}

	/**
	 * Package-private; the caller's tracker is passed through to the state view unchanged, along
	 * with this factory.
	 */
	StateView createStateView(Context context, Article article, MultiStateOverlay.State state, IOverlayDataStore dataStore, Orientation orientation, OverlayTracker tracker)
	{
		return new StateView(context, article, state, dataStore, orientation, this, _folioViewUtils, _threadUtils, tracker, _signalFactory);
	}

	RemoteViews getViewForAudioNotification()
	{
		// Uses the application context's package name rather than any caller's context.
		return new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.audio_notification);
	}

	NotificationCompat.Builder getBuilderForAudioNotification(Context ctx)
	{
		return new NotificationCompat.Builder(ctx);
	}
}
