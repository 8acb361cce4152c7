/*
 * A record exposes its IRecordHeader and writes itself into a ByteBuffer.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecord {
	IRecordHeader getHeader();

	void toBuffer(ByteBuffer buffer);
}
