/*
 * An empty singleton the graph can supply; it holds no state.
 */
package com.rallelio.walsworth.content;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ContentFactory
{
	@Inject
	public ContentFactory()
	{}
}
