/*
 * Reports a header size and parses a header, then a record, from ByteBuffers.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecordFactory {
	int getHeaderSize();

	IRecordHeader readHeader(ByteBuffer buffer);

	IRecord readRecord(IRecordHeader header, ByteBuffer buffer);
}
