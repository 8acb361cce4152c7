/*
 * Callback interface reporting the IOError of a string write.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleWriteString {
	void handle_write_string(IOError error);
}
