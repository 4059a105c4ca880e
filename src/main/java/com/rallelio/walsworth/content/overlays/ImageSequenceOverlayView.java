/*
 * Displays an overlay's image frames in one ImageView, decoding each frame the first time it is
 * needed and caching it in an array sized to the frame list. The constructor shows frame 0 at
 * once. The lifecycle delegate's auto-start posts a runnable that advances the frame index modulo
 * the frame count and reposts itself. Losing focus removes that runnable, so playback halts on
 * whatever frame is current. showFrame and the runnable share the frame index and the bitmap
 * cache.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.foliomodel.ImageSequenceOverlay;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.BitmapUtils;
import com.rallelio.walsworth.utils.MediaUtils;

/**
 * Shows its first image; once started it cycles through the images at the overlay's fps (if above 0)
 * until it loses focus.
 */
public class ImageSequenceOverlayView extends ImageView implements IOverlayView
{
	private final Article _article;
	private final ImageSequenceOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;
	private final BitmapUtils _bitmapUtils;
	/**
	 * One slot per image, filled on first display and kept afterwards, so later passes through the
	 * sequence decode nothing.
	 */
	private final Bitmap[] _frames;
	private int _frame;

	private final Runnable _nextFrame = new Runnable()
	{
		@Override
		public void run()
		{
			// Wraps to the start after the last frame: with 4 images, frame 3 is followed by (3 +
			// 1) % 4 = 0.
			showFrame((_frame + 1) % _frames.length);
			// Integer division gives the delay in milliseconds, e.g. fps 12 gives 1000 / 12 = 83
			// ms. Reposting itself keeps the loop running until removeCallbacks drops it.
			postDelayed(this, 1000 / _overlay.fps);
		}
	};

	public ImageSequenceOverlayView(Article article, ImageSequenceOverlay overlay, Context context, Orientation orientation, BitmapUtils bitmapUtils, ActivityLifecycleService activityLifecycleService)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		_bitmapUtils = bitmapUtils;
		_frames = new Bitmap[overlay.images.size()];
		setScaleType(ScaleType.FIT_XY);
		setContentDescription(overlay.contentDescriptionForAutomation);
		// Shows the first frame before any auto-start, so the overlay is never blank while it
		// waits.
		showFrame(0);

		_delegate = new OverlayLifecycleDelegate(this, overlay.autoStart, overlay.autoStartDelay, AsyncTask.THREAD_POOL_EXECUTOR, activityLifecycleService, null)
		{
			@Override
			public void onAutoStart()
			{
				// With fps 0 or below the view stays on its first frame, and the runnable, which
				// divides by fps, is never posted.
				if (_overlay.fps > 0)
					post(_nextFrame);
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// The runnable reposts itself, so removing it here is what stops playback once the
				// view loses focus.
				removeCallbacks(_nextFrame);
			}
		};
	}

	/** Shows the image at index, decoding it the first time. */
	private void showFrame(int index)
	{
		// A null slot means the frame has not been decoded yet; its uri is resolved against the
		// article before decoding.
		if (_frames[index] == null)
			_frames[index] = _bitmapUtils.decode(MediaUtils.resolve(_article, _overlay.images.get(index).uri));
		_frame = index;
		setImageBitmap(_frames[index]);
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
