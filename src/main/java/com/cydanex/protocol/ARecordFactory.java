/*
 * Base class for record factories that use the RecordInfo header. Header size and header reading
 * come from RecordInfo, and readRecord casts the header back to RecordInfo for the subclass's
 * fromBuffer.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

public abstract class ARecordFactory implements IRecordFactory {

	public abstract IRecord fromBuffer(RecordInfo header, ByteBuffer buffer);

	public int getHeaderSize() {
		return RecordInfo.headerSize;
	}

	public IRecordHeader readHeader(ByteBuffer buffer) {
		return new RecordInfo(buffer);
	}

	public IRecord readRecord(IRecordHeader header, ByteBuffer buffer) {
		return fromBuffer((RecordInfo) header, buffer);
	}
}
