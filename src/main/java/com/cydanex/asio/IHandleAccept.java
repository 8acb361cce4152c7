/*
 * Callback interface receiving an accepted TCPSocket together with an IOError.
 */
package com.cydanex.asio;

public interface IHandleAccept {
	void handle_accept(TCPSocket socket, IOError error);
}
