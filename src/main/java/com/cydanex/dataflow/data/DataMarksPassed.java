/*
 * Holds a list of control-point passings, each a control point UUID with a timestamp, as a
 * latest-type record under the identifier and timestamp kept by IDataLatest. A record is built
 * either from a list, which is then sorted by time and then by control point, or by decoding the
 * payload of a DataLatestBytes as fixed 24-byte entries. this_size and this_to_buffer write that
 * same 24-byte layout back, so an encoded record decodes to marks in the same order.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.ProtocolException;
import com.cydanex.utils.CollectionUtils;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.StringUtils;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class DataMarksPassed extends IDataLatest {
	/**
	 * Ordering sorts by timestamp first and breaks ties by control point, so two passings at the
	 * same moment still get a fixed order.
	 */
	public static class Entry implements Comparable<Entry> {
		private final UUID controlPoint;
		private final long timestamp;

		public Entry(UUID controlPoint, long timestamp) {
			this.controlPoint = controlPoint;
			this.timestamp = timestamp;
		}

		private Entry(ByteBuffer buf) {
			this.controlPoint = Helpers.getUUID(buf);
			this.timestamp = buf.getLong();
		}

		public UUID getControlPoint() {
			return controlPoint;
		}

		public long getTimestamp() {
			return timestamp;
		}

		@Override
		public int compareTo(Entry o) {
			int rc;
			if((rc = Comparators.compareLongs(timestamp, o.timestamp))
					!= 0)
				return rc;
			return Comparators.compareUUIDs(controlPoint, o.controlPoint);
		}

		@Override
		public boolean equals(Object o) {
			// Equality follows compareTo, so two entries match only when both the timestamp and
			// the control point match.
			if(o instanceof Entry)
				return compareTo((Entry)o) == 0;

			return false;
		}

		@Override
		public int hashCode() {
			// Hashes only the timestamp; entries that are equal under compareTo share a timestamp,
			// so equal entries always hash alike.
			return (int)(timestamp ^ (timestamp >>> 32));
		}

		@Override
		public String toString() {
			return controlPoint + " @ " + TimeUtils.formatDate(timestamp);
		}
	}

	private final List<Entry> marks;

	public DataMarksPassed(UUID identifier, long timestamp,
			List<Entry> marks) {
		super(identifier, timestamp);
		this.marks = CollectionUtils.getNonEmptyList(marks);
		Collections.sort(this.marks);
	}

	public DataMarksPassed(DataLatestBytes bytes) {
		this(bytes.getIdentifier(), bytes.getTimestamp(), bytes.getBytes());
	}

	private DataMarksPassed(UUID identifier, long timestamp,
			ByteBuffer buf, int size) {
		super(identifier, timestamp);
		// Each entry takes 24 bytes, 16 for the UUID and 8 for the timestamp; a 48-byte payload
		// gives two entries, while a 50-byte payload throws.
		if(size % 24 != 0)
			throw new ProtocolException("DataMarksPassed");

		final int n = size / 24;

		marks = new ArrayList<Entry>(n);
		// Entries keep the order they have in the buffer, since no sort runs on this path.
		for(int i = 0; i < n; i++)
			marks.add(new Entry(buf));
	}

	private DataMarksPassed(UUID identifier, long timestamp, byte[] bytes) {
		this(identifier, timestamp, ByteBuffer.wrap(bytes), bytes.length);
	}

	@Override
	public int this_size() {
		return 24 * marks.size();
	}

	public List<Entry> getMarks() {
		return marks;
	}

	@Override
	public void this_to_buffer(ByteBuffer buf) {
		for(Entry e : marks) {
			Helpers.putUUID(buf, e.getControlPoint());
			buf.putLong(e.getTimestamp());
		}
	}

	@Override
	public int id() {
		return DataTypes.MarksPassed;
	}

	@Override
	public String toString() {
		return "MarksPassed " + super.toString() + ": "
				+ StringUtils.merge(marks, " -> ");
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataMarksPassed))
			return false;

		DataMarksPassed other = (DataMarksPassed)o;

		if(!super.equals(other) || !Comparators.equalLists(marks, other.marks))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Uses only the identifier and timestamp, which equals also compares, so equal records
		// share a hash.
		return super.hashCode();
	}

}
