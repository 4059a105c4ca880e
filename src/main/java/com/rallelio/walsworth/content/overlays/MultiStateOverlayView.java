/*
 * Stacks one child view per overlay state in a FrameLayout and makes exactly the child at the
 * current index visible. The current index lives in the shared overlay data store under a key
 * built from the overlay id, so a newly built view for the same overlay resumes the stored state
 * instead of the initial one. When auto-start is on and the slideshow interval is positive, the
 * delegate schedules a self-reposting task that steps to the next state. Losing focus cancels that
 * task.
 */
package com.rallelio.walsworth.content.overlays;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.FrameLayout;

import com.rallelio.walsworth.analytics.overlays.OverlayTracker;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.foliomodel.MultiStateOverlay;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.model.Orientation;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;
import com.rallelio.walsworth.utils.concurrent.ThreadUtils;

/**
 * Shows one of its states (kept in the data store); with a slideshow interval it moves to the
 * next state at that pace from auto-start until it loses focus.
 */
public class MultiStateOverlayView extends FrameLayout implements IOverlayView
{
	private final Article _article;
	private final MultiStateOverlay _overlay;
	private final IOverlayDataStore _dataStore;
	private final OverlayTracker _tracker;
	private final ContentLifecycleDelegate _delegate;
	/**
	 * Built once by the factory and reused, so removeCallbacks in onUnfocus cancels the same
	 * instance that was posted.
	 */
	private final Runnable _slideshowTask;

	public MultiStateOverlayView(Article article, MultiStateOverlay overlay, IOverlayDataStore dataStore, Context context, Orientation orientation, OverlayFactory factory, ActivityLifecycleService activityLifecycleService, PlaySlideshowTaskFactory taskFactory, SignalFactory signalFactory, final ThreadUtils threadUtils, OverlayBindingActionService bindingService)
	{
		super(context);
		_article = article;
		_overlay = overlay;
		_dataStore = dataStore;
		_tracker = new OverlayTracker(overlay);
		_slideshowTask = taskFactory.createTask(this);
		// Children are added in state order, so child index i is state i, which is what showState
		// and the slideshow step rely on.
		for (MultiStateOverlay.State state : overlay.states)
			addView(factory.createStateView(context, article, state, dataStore, orientation, _tracker), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A stored index wins over initialState; null only when no view for this overlay id has
		// stored a state in this data store yet.
		Integer shown = (Integer)dataStore.get(stateKey());
		showState(shown != null ? shown : overlay.initialState);
		setContentDescription(overlay.contentDescriptionForAutomation);

		// Auto-start is requested only when the overlay asks for it and has an interval above 0,
		// so an overlay with interval 0 never starts a slideshow.
		_delegate = new OverlayLifecycleDelegate(this, bindingService, overlay.autoStart && overlay.slideshowInterval > 0, overlay.autoStartDelay, AsyncTask.THREAD_POOL_EXECUTOR, activityLifecycleService, signalFactory)
		{
			@Override
			public void onAutoStart()
			{
				// Scheduling happens on the UI thread; the first step comes one full interval
				// after auto-start, not immediately.
				threadUtils.runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						postDelayed(_slideshowTask, _overlay.slideshowInterval);
					}
				});
			}

			@Override
			public void onUnfocus()
			{
				super.onUnfocus();
				// The slideshow task reposts itself, so this removal is what ends the slideshow
				// when focus is lost.
				removeCallbacks(_slideshowTask);
			}
		};
	}

	/** Shows the state at index and keeps the index in the data store. */
	public void showState(int index)
	{
		// An index outside 0..childCount-1 hides every child, yet the value is still stored below.
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).setVisibility(i == index ? VISIBLE : GONE);
		// Storing on every change keeps the data store in step with what is shown, which
		// getCurrentState reads back.
		_dataStore.put(stateKey(), index);
	}

	public int getCurrentState()
	{
		// Unboxes the stored value; the constructor's showState call has already put one under
		// this key.
		return (Integer)_dataStore.get(stateKey());
	}

	private String stateKey()
	{
		// Two overlays with the same id in one data store share this key, and so share their shown
		// state.
		return "MultiStateOverlay/" + _overlay.id;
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

	/** Makes the slideshow step: show the next state, then come again after the interval. */
	public static class PlaySlideshowTaskFactory
	{
		public Runnable createTask(final MultiStateOverlayView view)
		{
			return new Runnable()
			{
				@Override
				public void run()
				{
					// Advances and wraps: with 3 states, state 2 is followed by (2 + 1) % 3 = 0.
					view.showState((view.getCurrentState() + 1) % view.getChildCount());
					// Reposting itself makes the slideshow periodic until the view removes this
					// runnable.
					view.postDelayed(this, view._overlay.slideshowInterval);
				}
			};
		}
	}
}
