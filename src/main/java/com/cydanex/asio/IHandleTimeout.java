/*
 * Callback interface whose single timeout method is handed an IOError.
 */
package com.cydanex.asio;

public interface IHandleTimeout {
	void handle_timeout(IOError error);
}
