/*
 * Base for latest-type records, which carry an identifier UUID and a timestamp as a 24-byte header
 * before a subclass payload. size and to_buffer are final and wrap that header around this_size
 * and this_to_buffer, so subclasses only describe their payload.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public abstract class IDataLatest implements IData {
	protected static final int base_size = 24;

	private final UUID identifier;
	private final long timestamp;

	public IDataLatest(UUID identifier, long timestamp) {
		this.identifier = identifier;
		this.timestamp = timestamp;
	}

	public IDataLatest(ByteBuffer buf) {
		this.identifier = Helpers.getUUID(buf);
		this.timestamp = buf.getLong();
	}

	public long getTimestamp() {
		return timestamp;
	}

	public UUID getIdentifier() {
		return identifier;
	}

	protected abstract int this_size();
	protected abstract void this_to_buffer(ByteBuffer buf);

	@Override
	public final int size() {
		return base_size + this_size();
	}

	@Override
	public final void to_buffer(ByteBuffer buf) {
		Helpers.putUUID(buf, identifier);
		buf.putLong(timestamp);
		this_to_buffer(buf);
	}

	public DataLatestBytes getDataLatestBytes() {
		// Serializes only the payload, into an array sized by this_size, and keeps the identifier
		// and timestamp as fields, so subclass constructors that take DataLatestBytes can decode
		// it back.
		byte[] bytes = new byte[this_size()];
		this_to_buffer(ByteBuffer.wrap(bytes));
		return new DataLatestBytes(identifier, timestamp, bytes);
	}

	@Override
	public String toString() {
		return "id " + identifier + ", time " + TimeUtils.formatDate(timestamp);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof IDataLatest))
			return false;

		IDataLatest other = (IDataLatest)o;

		if(timestamp != other.timestamp || !Comparators.equalObjects(identifier, other.identifier))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;
		hash = 47 * hash + (this.identifier != null ?
			this.identifier.hashCode() : 0);
		// Folds the 64-bit timestamp into 32 bits by XOR of its two halves.
		hash = 47 * hash + (int)(this.timestamp ^ (this.timestamp >>> 32));
		return hash;
	}
}
