/*
 * Callback interface for a finished read, reporting its result as an IOError.
 */
package com.cydanex.asio;

public interface IHandleRead {
	void handle_read(IOError error);
}
