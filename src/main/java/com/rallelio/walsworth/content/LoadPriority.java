package com.rallelio.walsworth.content;

/**
 * Load priorities of content.
 */
public class LoadPriority
{
	/** Which layer of an overlay a piece of content is. */
	public enum ContentType
	{
		OVERLAY, OVERLAY_BACKGROUND, OVERLAY_VIEWPORT
	}
}
