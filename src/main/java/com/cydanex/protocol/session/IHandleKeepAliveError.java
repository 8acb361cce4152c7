/*
 * Callback given the io error and which keep-alive step failed.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IOError;

public interface IHandleKeepAliveError {
	enum KeepAliveError { ReadTimeout, ReadError, WriteKeepAliveError }

	void handle_keep_alive_error(IOError error, KeepAliveError cause);
}
