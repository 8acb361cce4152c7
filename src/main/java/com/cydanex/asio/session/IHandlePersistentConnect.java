/*
 * Callback interface handed the TCPSocket of a persistent connection.
 */
package com.cydanex.asio.session;

import com.cydanex.asio.TCPSocket;

public interface IHandlePersistentConnect {
	void handle_persistent_connect(TCPSocket socket);
}
