/*
 * A header reports its own size and its record's size, and writes itself out.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecordHeader {
	int getHeaderSize();

	int getRecordSize();

	void toBuffer(ByteBuffer buffer);
}
