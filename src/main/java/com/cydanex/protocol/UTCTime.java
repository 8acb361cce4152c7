/*
 * A record carrying one long of UTC time in milliseconds, written and read as 8 bytes under the
 * UTCTime major code.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class UTCTime implements IRecord {

	private final long timeMillis;

	public UTCTime(long timeMillis) {
		this.timeMillis = timeMillis;
	}

	public UTCTime(ByteBuffer buffer) {
		this.timeMillis = buffer.getLong();
	}

	@Override
	public RecordInfo getHeader() {
		// Long.SIZE / Byte.SIZE is 64 / 8 = 8 bytes.
		return new RecordInfo(GallaToProtocol.Major.UTCTime,
				Long.SIZE / Byte.SIZE);
	}

	@Override
	public void toBuffer(ByteBuffer buffer) {
		buffer.putLong(timeMillis);
	}

	public long getTime() {
		return timeMillis;
	}

	public String toString() {
		return TimeUtils.formatDate(timeMillis);
	}
}
