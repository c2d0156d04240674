/*
 * Gives plugin actions a stored plugin context and a link to a following action, so actions form a
 * singly linked chain walked with hasNext and next. Static helpers build success or failure
 * results carrying a message. getPluginContext returns null until init has been called.
 */
package com.amazon.avod.media.download.plugin.action;

import com.amazon.avod.media.download.plugin.ContentFetcherPluginContext;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Base abstract class for implementing {@link ContentFetcherPluginAction}.
 */
@NotThreadSafe
public abstract class ContentFetcherPluginActionBase implements ContentFetcherPluginAction {
	/**
	 * Stays null until setNextAction is called, which marks this action as the end of the chain.
	 */
	private ContentFetcherPluginAction mNextAction;
	private ContentFetcherPluginContext mPluginContext;

	public static ContentPluginActionResult createSuccessfulResult(String messageString) {
		return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Success, messageString);
	}
    
	public static ContentPluginActionResult createFailedResult(String messageString) {
		return new ContentPluginActionResult(ContentPluginActionResult.ResultStatus.Failure, messageString);
	}
	
	public void init(ContentFetcherPluginContext pluginContext) {
		mPluginContext = pluginContext;
	}
	
	public final ContentFetcherPluginContext getPluginContext() {
		return mPluginContext;
	}

	/*********************** Linked-list related methods **********************************/

	protected final void setNextAction(ContentFetcherPluginAction nextAction) {
		mNextAction = nextAction;
	}
	
	@Override
	public boolean hasNext() {
		// False both before any next action is set and after it is set to null.
		return mNextAction != null;
	}

	@Override
	public ContentFetcherPluginAction next() {
		return mNextAction;
	}
}
