/*
 * Records a start time and a stop time as a latest-type record whose payload is exactly two 8-byte
 * longs.
 */
package com.cydanex.dataflow.data;

import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class DataStartStopTimes extends IDataLatest {
	private final static UUID zeroUuid = new UUID(0, 0);

	private final long startTime;
	private final long stopTime;

	public DataStartStopTimes(long timestamp, long startTime, long stopTime) {
		// Records built from a timestamp alone use the fixed zeroUuid as their identifier.
		super(zeroUuid, timestamp);
		this.startTime = startTime;
		this.stopTime = stopTime;
	}

	public DataStartStopTimes(DataLatestBytes data) {
		super(data.getIdentifier(), data.getTimestamp());

		// Reads start and then stop, the same order in which this_to_buffer writes them.
		final ByteBuffer buf = ByteBuffer.wrap(data.getBytes());
		startTime = buf.getLong();
		stopTime = buf.getLong();
	}

	public long getStartTime() {
		return startTime;
	}

	public long getStopTime() {
		return stopTime;
	}

	@Override
	public int id() {
		return DataTypes.StartStopTimes;
	}

	@Override
	protected int this_size() {
		return 16;
	}

	@Override
	protected void this_to_buffer(ByteBuffer buf) {
		buf.putLong(startTime);
		buf.putLong(stopTime);
	}

	private static String formatTimeOrUnknown(long t) {
		// A time of zero prints as unknown instead of as a formatted date.
		return t == 0 ? "unknown" : TimeUtils.formatDate(t);
	}

	@Override
	public String toString() {
		return "start " + formatTimeOrUnknown(getStartTime()) + ", stop " +
				formatTimeOrUnknown(getStopTime()) + ", timestamp " +
				TimeUtils.formatDate(getTimestamp());
	}
}
