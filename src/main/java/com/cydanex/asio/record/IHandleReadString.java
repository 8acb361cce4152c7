/*
 * Callback interface receiving a read line of text and an IOError.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleReadString {
	void handle_read_string(String line, IOError error);
}
