/*
 * Plays an audio overlay with a MediaPlayer that is created on the first play and prepared
 * asynchronously, so sound starts from the prepared callback. An anonymous
 * OverlayLifecycleDelegate ties playback to reading: auto-start posts play to the UI thread,
 * losing focus pauses, and leaving the far range releases the player so the next play builds a new
 * one. Start, pause, completion and release each show or cancel one shared notification, whose
 * layout and builder come from the graph's OverlayFactory.
 */
package com.rallelio.walsworth.content.overlays;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import com.rallelio.walsworth.MainApplication;
import com.rallelio.walsworth.R;
import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.MediaPlaybackManager;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.AudioOverlay;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.image.BitmapFactory;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.BitmapUtils;
import com.rallelio.walsworth.utils.MediaUtils;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

import java.io.IOException;
import java.util.concurrent.Executor;

/**
 * Plays the overlay's audio (a tap plays or pauses); a notification shows while it plays.
 */
public class AudioOverlayView extends View implements IOverlayView, View.OnClickListener
{
	private static final String CHANNEL_ID = "audio";
	/**
	 * One fixed id, so every audio overlay replaces or cancels the same notification instead of
	 * stacking several.
	 */
	private static final int NOTIFICATION_ID = 1;

	private final Article _article;
	private final AudioOverlay _overlay;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;
	private MediaPlayer _player;
	/**
	 * True only between onPrepared and release; play() uses it to avoid calling start() on a
	 * player that is still preparing.
	 */
	private boolean _prepared;

	public AudioOverlayView(Context context, Article article, AudioOverlay overlay, Orientation orientation, OverlayBindingActionService bindingService, Executor executor, ActivityLifecycleService activityLifecycleService, final ThreadUtils threadUtils, MediaUtils mediaUtils, MediaPlaybackManager mediaManager, BitmapFactory bitmapFactory, BitmapUtils bitmapUtils, SignalFactory signalFactory)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_tracker = new OverlayTracker(overlay);
		setContentDescription(overlay.contentDescriptionForAutomation);
		setOnClickListener(this);

		// The delegate gets the overlay's autoStart and autoStartDelay; onAutoStart posts play()
		// through threadUtils so it runs on the UI thread like the click handler, whatever thread
		// the delegate calls from.
		_delegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart, overlay.autoStartDelay, executor, activityLifecycleService, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						play();
					}
				});
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// Pausing keeps the player and its position, so after focus returns a tap resumes
				// where it stopped.
				pause();
			}

			@Override
			public void onExitFar()
			{
				super.onExitFar();
				// Clearing _player and _prepared after release makes the next play() create and
				// prepare a fresh player.
				if (_player != null)
				{
					_player.release();
					_player = null;
					_prepared = false;
					// Cancelled here as well, because a player released while playing never
					// reaches onCompletion or pause.
					showNotification(false);
				}
			}
		};
	}

	@Override
	public void onClick(View view)
	{
		// A player still preparing reports not playing, so a tap during preparation goes to
		// play(), which then does nothing because _prepared is false.
		if (_player != null && _player.isPlaying())
			pause();
		else
			play();
	}

	/** Starts playback, preparing the player first when needed. */
	public void play()
	{
		if (_player == null)
		{
			_player = new MediaPlayer();
			// Playback begins only here, once prepareAsync finishes; the first play() call returns
			// before any sound.
			_player.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{
				@Override
				public void onPrepared(MediaPlayer player)
				{
					_prepared = true;
					player.start();
					showNotification(true);
				}
			});
			// Completion only hides the notification; the player stays prepared, so the next tap
			// calls start() again, which on a completed MediaPlayer plays from the beginning.
			_player.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer player)
				{
					showNotification(false);
				}
			});
			try
			{
				// If setDataSource throws, the player stays non-null but never prepared, so later
				// taps do nothing until onExitFar releases it.
				_player.setDataSource(getContext(), MediaUtils.resolve(_article, _overlay.url));
				_player.prepareAsync();
			}
			catch (IOException e)
			{
				DpsLog.e(DpsLogCategory.OVERLAYS, e, "AudioOverlayView.play(%s)", _overlay.url);
			}
		}
		else if (_prepared)
		{
			_player.start();
			showNotification(true);
		}
	}

	public void pause()
	{
		// Only a playing player is paused, so pause() before preparation, after completion or
		// after release changes nothing and leaves the notification as it is.
		if (_player != null && _player.isPlaying())
		{
			_player.pause();
			showNotification(false);
		}
	}

	private void showNotification(boolean show)
	{
		NotificationManager manager = (NotificationManager)getContext().getSystemService(Context.NOTIFICATION_SERVICE);
		if (!show)
		{
			// Hiding needs neither the channel nor the factory; cancelling an id that is not shown
			// does nothing.
			manager.cancel(NOTIFICATION_ID);
			return;
		}
		// Notification channels exist from Android O on; creating the same channel id again keeps
		// a single channel, so repeating it on each show does no harm.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getContext().getString(R.string.audio_notification_channel), NotificationManager.IMPORTANCE_LOW));

		// The builder and the layout come from the factory.
		OverlayFactory factory = MainApplication.getApplication().getApplicationGraph().get(OverlayFactory.class);
		RemoteViews content = factory.getViewForAudioNotification();
		// The factory's layout gets the article's title before it is posted.
		content.setTextViewText(R.id.audio_notification_title, _article.getTitle());
		// Posting under NOTIFICATION_ID replaces the notification shown by any earlier play.
		manager.notify(NOTIFICATION_ID, factory.getBuilderForAudioNotification(getContext())
				.setSmallIcon(android.R.drawable.ic_media_play)
				.setContent(content)
				.setChannelId(CHANNEL_ID)
				.build());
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
