/*
 * Callback interface for a finished send, reporting its result as an IOError.
 */
package com.cydanex.asio;

public interface IHandleSend {
	void handle_send(IOError error);
}
