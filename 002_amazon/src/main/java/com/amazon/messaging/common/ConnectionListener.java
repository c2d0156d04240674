package com.amazon.messaging.common;

import com.amazon.messaging.common.internal.Connection;

/**
 * Listener used to handle events for connections
 */
public interface ConnectionListener {
	/**
	 * This method will be called when a new connection is established.
	 * @param connection connection that was just established
	 */
	void onConnect(Connection connection);
	
	/**
	 * This method will be called when a connection is disconnected.
	 * @param connection connection that was just disconnected
	 */
	void onDisconnect(Connection connection);
}
