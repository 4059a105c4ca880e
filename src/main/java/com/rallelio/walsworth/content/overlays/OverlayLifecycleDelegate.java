/*
 * Extends the base content lifecycle for overlays in two ways. It registers the overlay with the
 * binding-action service on in-view, near and far events, and unregisters it on exit-far. It can
 * also auto-start: onAutoStart runs once the content is in view, focused and unblocked, after an
 * optional millisecond delay on an executor. One DelayedStarter is held in _starter, and while it
 * is set no further auto-start is scheduled. Near, far and FolioActivity pauses cancel a start
 * that has not yet run; unfocus and manual start drop the starter outright.
 */
package com.rallelio.walsworth.content.overlays;

import android.app.Activity;

import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.delegates.ContentLifecycleDelegate;
import com.rallelio.walsworth.content.delegates.IContentLifecycle;
import com.rallelio.walsworth.content.overlays.binding.OverlayBindingActionService;
import com.rallelio.walsworth.debug.log.DpsLog;
import com.rallelio.walsworth.debug.log.DpsLogCategory;
import com.rallelio.walsworth.foliomodel.Overlay;
import com.rallelio.walsworth.folioview.FolioActivity;
import com.rallelio.walsworth.folioview.controller.WindowLocation;
import com.rallelio.walsworth.model.Article;
import com.rallelio.walsworth.signal.Signal;
import com.rallelio.walsworth.signal.SignalFactory;
import com.rallelio.walsworth.utils.ActivityLifecycleService;

import java.util.concurrent.Executor;

public class OverlayLifecycleDelegate extends ContentLifecycleDelegate
{

	private boolean _autoStart;
	private int _autoStartDelay;
	/**
	 * May be null only when the delay is zero or less, in which case the starter runs inline on
	 * the calling thread.
	 */
	private Executor _executor;
	/**
	 * Null means no start is pending or recorded. A kept, already-started starter blocks autoStart
	 * until resetAutoStart clears it.
	 */
	private DelayedStarter _starter;
	private final Signal.Handler<Activity> _activityPausedHandler;
	private final ActivityLifecycleService _activityLifecycleService;
	private OverlayBindingActionService _bindingService;

	public OverlayLifecycleDelegate(final IOverlayView content,
									OverlayBindingActionService bindingService,
									boolean autoStart,
									int autoStartDelay,
									Executor executor,
									ActivityLifecycleService activityLifecycleService,
									SignalFactory signalFactory)
	{
		super(content, LoadPriority.ContentType.OVERLAY, signalFactory);
		_bindingService = bindingService;
		_autoStart = autoStart;
		_autoStartDelay = autoStartDelay;
		_executor = executor;
		// Without a lifecycle service there is no pause handler, and onExitFar skips its removal.
		if (activityLifecycleService == null)
		{
			_activityLifecycleService = null;
			_activityPausedHandler = null;
		}
		else
		{
			_activityLifecycleService = activityLifecycleService;
			_activityPausedHandler = new Signal.Handler<Activity>() {
				@Override
				public void onDispatch(Activity item)
				{
					// Only pauses of a FolioActivity cancel a pending start; other activities are
					// ignored.
					if (item instanceof FolioActivity)
					{
						cancelAutoStart();
					}
				}
			};
			activityLifecycleService.getActivityPausedSignal().add(_activityPausedHandler);
		}
	}

	public OverlayLifecycleDelegate(final IOverlayView content,
									boolean autoStart,
									int autoStartDelay,
									Executor executor,
									ActivityLifecycleService activityLifecycleService,
									SignalFactory signalFactory)
	{
		this(content, null, autoStart, autoStartDelay, executor, activityLifecycleService, signalFactory);
	}

	public OverlayLifecycleDelegate(final IOverlayView content, OverlayBindingActionService bindingService, SignalFactory signalFactory)
	{
		// This form never auto-starts and registers no pause handler.
		this(content, bindingService, false, 0, null, null, signalFactory);
	}

	@Override
	public void onInView()
	{
		registerWithBindingService();
		super.onInView();
		autoStart();
	}

	/**
	 * Hook for subclasses. It runs on the executor's thread when one is set, otherwise on the
	 * thread that triggered autoStart.
	 */
	public void onAutoStart()
	{
	}

	public void manuallyStart()
	{
		if (_state != IContentLifecycle.LifecycleState.IN_VIEW)
		{
			DpsLog.e(DpsLogCategory.OVERLAYS,
					"OverlayLifecycleDelegate.manuallyStart(%s) _state(%s) != LifecycleState.IN_VIEW",
					_content.getClass().getSimpleName(),
					_state);
		}
		else
		{
			// The manual start counts as the start, so autoStart schedules no other until a reset.
			resetAutoStart();
			// This starter is never run. It is marked started so that cancel returns false, which
			// keeps it in _starter and makes autoStart return early.
			_starter = new DelayedStarter(0);
			_starter._hasStarted = true;
		}
	}

	@Override
	public void onNear(int viewportId, WindowLocation location)
	{
		registerWithBindingService();
		super.onNear(viewportId, location);
		cancelAutoStart();
	}

	@Override
	public void onFar(int viewportId, WindowLocation location)
	{
		registerWithBindingService();
		super.onFar(viewportId, location);
		cancelAutoStart();
	}

	@Override
	public void onExitFar()
	{
		super.onExitFar();
		cancelAutoStart();
		unregisterWithBindingService();
		if (_activityLifecycleService != null)
		{
			_activityLifecycleService.getActivityPausedSignal().remove(_activityPausedHandler);
		}
	}

	@Override
	public void onFocus()
	{
		super.onFocus();
		autoStart();
	}

	@Override
	public void onUnfocus()
	{
		super.onUnfocus();
		resetAutoStart();
	}

	@Override
	public boolean removeVisibilityBlocker(Object blocker)
	{
		boolean removed;

		removed = super.removeVisibilityBlocker(blocker);
		// Removing the last blocker can complete the auto-start conditions, so they are checked
		// again here.
		autoStart();
		return removed;
	}

	protected boolean canAutoStart()
	{
		// Blockers are checked only here, before scheduling. DelayedStarter.run rechecks state and
		// focus after its delay, but not blockers.
		return _state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused && _visibilityBlockers.isEmpty();
	}

	private void autoStart()
	{
		if (!_autoStart || _starter != null)
			return;

		if (canAutoStart())
		{
			// A delay of zero or less starts without waiting: on the executor when present,
			// otherwise inline.
			if (_autoStartDelay <= 0)
			{
				_starter = new DelayedStarter(0);
				if (_executor != null)
					_executor.execute(_starter);
				else
					_starter.run();
			}
			else
			{
				_starter = new DelayedStarter(_autoStartDelay);
				_executor.execute(_starter);
			}
		}
	}

	protected void resetAutoStart()
	{
		if (_starter != null)
		{
			// Drops the starter even if it already ran, so the next focus can start the content
			// again.
			_starter.cancel();
			_starter = null;
		}
	}

	private void cancelAutoStart()
	{
		if (_starter != null)
		{
			// A starter that already ran returns false from cancel and is kept, so returning near
			// or far does not restart it until unfocus resets it.
			if (_starter.cancel())
				_starter = null;
		}
	}

	private class DelayedStarter implements Runnable
	{

		private boolean _canceled = false;
		private boolean _hasStarted = false;
		private int _delay;

		public DelayedStarter(int delay)
		{
			_delay = delay;
		}

		/**
		 * Waits for the delay (cut short by {@link #cancel()}), then starts the content
		 * if it was not canceled and is still in view and focused.
		 */
		@Override
		public synchronized void run()
		{
			if (_delay > 0)
			{
				try
				{
					// wait releases this object's monitor, letting cancel enter and wake the wait
					// early through notifyAll. An interrupt also ends the wait and falls through
					// to the checks.
					wait(_delay);
				}
				catch (InterruptedException e)
				{
				}
			}

			if (_canceled)
				return;

			if (_state == IContentLifecycle.LifecycleState.IN_VIEW && _isFocused)
			{
				_hasStarted = true;
				onAutoStart();
			}
		}

		public synchronized boolean cancel()
		{
			_canceled = true;
			notifyAll();
			// Returns true only if onAutoStart has not run, which tells the caller the starter can
			// be discarded.
			return !_hasStarted;
		}
	}

	private void registerWithBindingService()
	{
		if (_bindingService != null)
		{
			// Assumes the content passed to the constructor is an IOverlayView; the same cast is
			// used when unregistering.
			Article article = ((IOverlayView) _content).getArticle();
			Overlay overlay = ((IOverlayView) _content).getData();
			_bindingService.registerOverlay(article, overlay, _content.getView());
		}
	}

	private void unregisterWithBindingService()
	{
		if (_bindingService != null)
		{
			Article article = ((IOverlayView) _content).getArticle();
			Overlay overlay = ((IOverlayView) _content).getData();
			_bindingService.unregisterOverlay(article, overlay);
		}
	}
}
