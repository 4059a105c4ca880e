/*
 * Plays a video overlay in a VideoView with a standard media controller. The source url is
 * resolved against the article. Playback resumes from the position held in the view model.
 * Auto-start begins playback on the view's message queue. Losing focus stores the current position
 * back into the view model and pauses, so a view built later for the same view model continues
 * where this one stopped.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.foliomodel.VideoOverlay;
import com.rallelio.walsworth.folioview.model.VideoOverlayViewModel;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.MediaUtils;

/**
 * Plays the overlay's video with media controls; pauses when it loses focus, keeping the position
 * in its view model.
 */
public class VideoOverlayView extends VideoView implements IOverlayView
{
	private final Article _article;
	private final VideoOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;

	public VideoOverlayView(Context context, Article article, final VideoOverlayViewModel viewModel, Orientation orientation, OverlayBindingActionService bindingService, ActivityLifecycleService activityLifecycleService, SignalFactory signalFactory)
	{
		super(context);
		_article = article;
		_overlay = viewModel.getOverlay();
		_tracker = new OverlayTracker(_overlay);
		setContentDescription(_overlay.contentDescriptionForAutomation);
		setMediaController(new MediaController(context));
		setVideoURI(MediaUtils.resolve(article, _overlay.url));
		// VideoView keeps a seek requested before the video is prepared and applies it once it is
		// ready, so this can run before playback starts.
		seekTo(viewModel.getPlaybackPosition());

		_delegate = new OverlayLifecycleDelegate(this, bindingService, _overlay.autoStart, _overlay.autoStartDelay, AsyncTask.THREAD_POOL_EXECUTOR, activityLifecycleService, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				// start() runs on the view's message queue rather than directly in the delegate's
				// callback.
				post(new Runnable()
				{
					@Override
					public void run()
					{
						start();
					}
				});
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// Before the video is prepared the position reads 0: keep the stored one then.
				if (getCurrentPosition() > 0)
					viewModel.setPlaybackPosition(getCurrentPosition());
				// Pausing after saving the position keeps the stored value equal to where playback
				// stopped.
				pause();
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
