/*
 * Base for online records, whose header is a single 8-byte timestamp; size and to_buffer wrap it
 * around the subclass payload given by this_size and this_to_buffer.
 */
package com.cydanex.dataflow.data;

import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public abstract class IDataOnline implements IData {
	protected static final int base_size = 8;

	private final long timestamp;

	public IDataOnline(long timestamp) {
		this.timestamp = timestamp;
	}

	public IDataOnline(ByteBuffer buf) {
		this.timestamp = buf.getLong();
	}

	public long getTimestamp() {
		return timestamp;
	}

	protected abstract int this_size();
	protected abstract void this_to_buffer(ByteBuffer buf);

	@Override
	public final int size() {
		return base_size + this_size();
	}

	@Override
	public final void to_buffer(ByteBuffer buf) {
		buf.putLong(timestamp);
		this_to_buffer(buf);
	}

	public DataOnlineBytes getDataOnlineBytes() {
		// Only the payload goes into the array, while the timestamp travels as a field of
		// DataOnlineBytes.
		byte[] bytes = new byte[this_size()];
		this_to_buffer(ByteBuffer.wrap(bytes));
		return new DataOnlineBytes(timestamp, bytes);
	}

	@Override
	public String toString() {
		return "time " + TimeUtils.formatDate((timestamp));
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof IDataOnline))
			return false;

		IDataOnline other = (IDataOnline)o;

		// Compares only the timestamp; subclasses add checks for their own fields.
		if(timestamp != other.timestamp)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return (int)(timestamp ^ (timestamp >>> 32));
	}
}
