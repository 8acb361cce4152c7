/*
 * A record whose payload is an int severity followed by the raw message bytes with no length
 * field. The message length is therefore taken from the header's record size minus 4.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

public class Shutdown implements IRecord {

	private final String message;
	private final int severity;

	public Shutdown(int severity, String message) {
		this.severity = severity;
		this.message = message;
	}

	public static Shutdown create(RecordInfo header, ByteBuffer buffer) {
		int stringSize = header.getRecordSize()-4;
		// A record smaller than the 4-byte severity cannot be parsed and yields null.
		if (stringSize < 0) return null;
		
		int severity = buffer.getInt();
		// A record size of exactly 4 gives a zero-length string, which getString returns as null;
		// for example a size of 9 reads a 5-byte message.
		String msg = Helpers.getString(buffer, stringSize);
		return new Shutdown(severity, msg);
	}

	public RecordInfo getHeader() {
		// Counts the same encoded bytes that toBuffer writes.
		int size = 4;
		if (message != null) {
			size += message.getBytes().length;
		}
		return new RecordInfo(GallaToProtocol.Major.Shutdown, size);
	}

	public void toBuffer(ByteBuffer buffer) {
		buffer.putInt(severity);
		if (message != null) {
			buffer.put(message.getBytes());
		}
	}
	
	public int getSeverity() {
		return severity;
	}

	public String toString() {
		String ret = "Severity " + severity;
		// An empty or null message leaves only the severity.
		if (message != null && !message.isEmpty()) {
			ret += ", " + message;
		}
		return ret;
	}

}
