/*
 * Draws a button overlay as an ImageView whose StateListDrawable swaps in the down bitmap while
 * pressed; both bitmaps are loaded through RendererFactory in the constructor for the given
 * orientation. A click walks the overlay's bindings and, for each CLICK binding with an action,
 * opens its link in a WebView inside a dialog or through an ACTION_VIEW intent, optionally after a
 * confirmation dialog. The click is tracked once after all bindings are handled, even when none
 * matched.
 */
package com.rallelio.walsworth.content.overlays;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.rallelio.walsworth.R;
import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.RendererFactory;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.foliomodel.Asset;
import com.rallelio.walsworth.foliomodel.ButtonOverlay;
import com.rallelio.walsworth.foliomodel.OnEventOverlayBinding;
import com.rallelio.walsworth.foliomodel.OpenLinkAction;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.BitmapUtils;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

/**
 * Shows the normal asset, the down asset while pressed; a click runs the CLICK bindings and is
 * counted by the tracker.
 */
public class ButtonOverlayView extends ImageView implements IOverlayView, View.OnClickListener
{
	private final Article _article;
	private final ButtonOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;

	public ButtonOverlayView(Article article, ButtonOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation, OverlayBindingActionService bindingService, RendererFactory rendererFactory, SignalFactory signalFactory, ThreadUtils threadUtils, BitmapUtils bitmapUtils)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		// No lifecycle method is overridden here, so the bitmaps loaded below stay for the view's
		// whole life.
		_delegate = new OverlayLifecycleDelegate(this, bindingService, signalFactory);

		// Portrait takes the portrait assets; any other orientation falls back to the landscape
		// ones.
		Asset normal = (orientation == Orientation.PORTRAIT ? overlay.portraitNormalAsset : overlay.landscapeNormalAsset);
		Asset down = (orientation == Orientation.PORTRAIT ? overlay.portraitDownAsset : overlay.landscapeDownAsset);
		StateListDrawable drawable = new StateListDrawable();
		// The pressed entry must be added before the empty one: StateListDrawable picks the first
		// entry that matches, and an empty state set matches every state.
		if (down != null)
			drawable.addState(new int[] {android.R.attr.state_pressed}, new BitmapDrawable(getResources(), rendererFactory.rendererForAsset(article, down).getBitmap()));
		// With no normal asset there is no default entry, so the button shows nothing while not
		// pressed.
		if (normal != null)
			drawable.addState(new int[0], new BitmapDrawable(getResources(), rendererFactory.rendererForAsset(article, normal).getBitmap()));
		setImageDrawable(drawable);
		setScaleType(ScaleType.FIT_XY);
		setContentDescription(overlay.contentDescriptionForAutomation);
		setOnClickListener(this);
	}

	@Override
	public void onClick(View view)
	{
		for (OnEventOverlayBinding binding : _overlay.bindings)
		{
			// Other binding types and CLICK bindings without an action are skipped; several
			// matching bindings each open their own link or dialog.
			if (binding.type != OnEventOverlayBinding.Type.CLICK || binding.action == null)
				continue;
			// Final so the dialog listener below can still read this binding's link after the loop
			// moves on.
			final OpenLinkAction link = binding.action;
			DialogInterface.OnClickListener open = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// In-app links load in a WebView shown in a plain dialog; with a WebViewClient
					// set, followed links stay inside that WebView instead of going to another
					// app.
					if (link.openInApplication)
					{
						WebView web = new WebView(getContext());
						web.setWebViewClient(new WebViewClient());
						web.loadUrl(link.uri);
						new AlertDialog.Builder(getContext()).setView(web).show();
					}
					else
						getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.uri)));
				}
			};
			// With confirmation the link opens only from the positive button and cancel just
			// dismisses; without it the listener is called directly with a null dialog, which it
			// never reads.
			if (link.requestNavigationConfirmation)
				new AlertDialog.Builder(getContext()).setTitle(R.string.overlay_confirm_navigation).setMessage(link.uri).setPositiveButton(R.string.ok, open).setNegativeButton(android.R.string.cancel, null).show();
			else
				open.onClick(null, 0);
		}
		// Sent as "click" for this overlay even when no binding matched; OverlayTracker drops it
		// when either switch is off.
		_tracker.track("click");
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
