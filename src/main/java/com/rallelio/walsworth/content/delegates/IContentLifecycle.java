package com.rallelio.walsworth.content.delegates;

import com.rallelio.walsworth.folioview.controller.WindowLocation;

/**
 * Stages content goes through as the reader moves towards and away from it.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		UNLOADED, FAR, NEAR, IN_VIEW
	}

	void onInView();

	void onNear(int viewportId, WindowLocation location);

	void onFar(int viewportId, WindowLocation location);

	void onExitFar();

	void onFocus();

	void onUnfocus();
}
