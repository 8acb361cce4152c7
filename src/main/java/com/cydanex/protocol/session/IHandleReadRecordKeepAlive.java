/*
 * Callback receiving one record read; no error is passed.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;

public interface IHandleReadRecordKeepAlive {
	void handle_read_record_keep_alive(IRecord record);
}
