package com.rallelio.walsworth.content.overlays;

/**
 * Values overlay views keep per article (e.g. the shown state).
 */
public interface IOverlayDataStore
{
	Object get(String key);

	void put(String key, Object value);
}
