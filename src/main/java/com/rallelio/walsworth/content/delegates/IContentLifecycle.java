package com.rallelio.walsworth.content.delegates;

/**
 * Stages content goes through as the reader moves towards and away from it.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		UNLOADED, FAR, NEAR, IN_VIEW
	}
}
