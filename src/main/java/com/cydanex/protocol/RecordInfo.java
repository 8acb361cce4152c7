/*
 * An 8-byte record header made of an int id and an int payload size, read and written in that
 * order. The payload size excludes the header itself, as with Ack's size of 8.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

public class RecordInfo implements IRecordHeader {

	public static final int headerSize = 8;

	private int headerId;
	private int recordSize;

	public RecordInfo(int headerId, int size) {
		this.headerId = headerId;
		this.recordSize = size;
	}

	public RecordInfo(ByteBuffer buffer) {
		this.headerId = buffer.getInt();
		this.recordSize = buffer.getInt();
	}

	public int getID() {
		return headerId;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public int getRecordSize() {
		return recordSize;
	}

	public void toBuffer(ByteBuffer buffer) {
		buffer.putInt(headerId);
		buffer.putInt(recordSize);
	}

	public String toString() {
		// The id is printed in hex; for example an Ack header prints "(header 7000000, 8)".
		return "(header " + Integer.toHexString(headerId) + ", " + recordSize
				+ ")";
	}

}
