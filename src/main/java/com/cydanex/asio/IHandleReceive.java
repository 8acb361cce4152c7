/*
 * Callback interface for a receive, given an IOError and the sender's SocketAddress.
 */
package com.cydanex.asio;

import java.net.SocketAddress;

public interface IHandleReceive {
	void handle_receive(IOError error, SocketAddress sender);
}
