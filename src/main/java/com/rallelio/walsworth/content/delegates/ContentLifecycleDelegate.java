/*
 * Base delegate that overlay views hand their lifecycle calls to; it only records the current
 * LifecycleState, a focus flag and a set of visibility blockers. Views subclass it anonymously and
 * call super before their own loading or release work, so the recorded state is updated first.
 */
package com.rallelio.walsworth.content.delegates;

import com.rallelio.walsworth.content.LoadPriority;
import com.rallelio.walsworth.content.overlays.IOverlayView;
import com.rallelio.walsworth.folioview.controller.WindowLocation;
import com.rallelio.walsworth.signal.SignalFactory;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps a content's lifecycle state, its focus and what currently hides it.
 */
public class ContentLifecycleDelegate implements IContentLifecycle
{
	/**
	 * Starts UNLOADED; each on... call overwrites it directly, with no check that the transition
	 * follows the UNLOADED, FAR, NEAR, IN_VIEW order.
	 */
	protected LifecycleState _state = LifecycleState.UNLOADED;
	protected final IOverlayView _content;
	protected boolean _isFocused;
	/**
	 * A set compared by equals and hashCode, so adding one blocker twice counts once and a single
	 * remove takes it out.
	 */
	protected final Set<Object> _visibilityBlockers = new HashSet<>();

	public ContentLifecycleDelegate(IOverlayView content, LoadPriority.ContentType contentType, SignalFactory signalFactory)
	{
		_content = content;
	}

	public void onInView()
	{
		_state = LifecycleState.IN_VIEW;
	}

	public void onNear(int viewportId, WindowLocation location)
	{
		_state = LifecycleState.NEAR;
	}

	public void onFar(int viewportId, WindowLocation location)
	{
		_state = LifecycleState.FAR;
	}

	public void onExitFar()
	{
		_state = LifecycleState.UNLOADED;
	}

	public void onFocus()
	{
		_isFocused = true;
	}

	public void onUnfocus()
	{
		_isFocused = false;
	}

	/** Marks the content as hidden by blocker; false when it already was. */
	public boolean addVisibilityBlocker(Object blocker)
	{
		return _visibilityBlockers.add(blocker);
	}

	public boolean removeVisibilityBlocker(Object blocker)
	{
		// Returns false when blocker was not in the set.
		return _visibilityBlockers.remove(blocker);
	}
}
