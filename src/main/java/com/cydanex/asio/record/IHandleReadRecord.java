/*
 * Callback interface receiving a read IRecord together with an IOError.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IOError;

public interface IHandleReadRecord {
	void handle_read_record(IRecord record, IOError error);
}
