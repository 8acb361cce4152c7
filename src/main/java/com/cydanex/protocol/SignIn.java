/*
 * A sign-in record with a 16-byte fixed part: an int keep-alive in milliseconds, a long custom
 * value and two shorts giving the group and identifier byte lengths, followed by both strings. The
 * buffer constructor reads fields in exactly the order toBuffer writes them. It checks the
 * declared record size before reading the strings. getHeader counts the same bytes, so header and
 * payload agree.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.utils.Duration;

import java.nio.ByteBuffer;

public class SignIn implements IRecord {

	/**
	 * Returns a SignIn only for a header with the SignIn major code, and null for any other.
	 */
	public final static IRecordFactory signInFactory = new ARecordFactory() {
		@Override
		public final IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
			if (GallaToProtocol.getMajor(header) == GallaToProtocol.Major.SignIn)
				return new SignIn(header, buffer);
			return null;
		}
	};

	private final String group;
	private final String identifier;
	private final long customData;
	private final int keepAliveMillis;

	public SignIn(String group, String identifier, long customData,
			Duration keepAlive) {
		this.group = group;
		this.identifier = identifier;
		this.customData = customData;
		// Keep-alives longer than Integer.MAX_VALUE milliseconds, about 24.8 days, are stored as
		// that maximum.
		this.keepAliveMillis = (int) Math.min(keepAlive.inMillis(),
				Integer.MAX_VALUE);
	}

	public SignIn(RecordInfo info, ByteBuffer buffer) {
		keepAliveMillis = buffer.getInt();
		customData = buffer.getLong();
		// Lengths are read as signed 16-bit values.
		short groupSize = buffer.getShort();
		short idSize = buffer.getShort();
		// Checked before reading the strings; for example group "ab" and identifier "xyz" need a
		// record size of 16 + 2 + 3 = 21.
		if (16 + groupSize + idSize != info.getRecordSize())
			throw new ProtocolException("SignIn record corrupt");
		group = Helpers.getString(buffer, groupSize);
		identifier = Helpers.getString(buffer, idSize);
	}

	@Override
	public RecordInfo getHeader() {
		// String lengths count the encoded bytes, so the size matches what toBuffer writes.
		int size = 16;
		if (group != null)
			size += group.getBytes().length;
		if (identifier != null)
			size += identifier.getBytes().length;
		return new RecordInfo(GallaToProtocol.Major.SignIn, size);
	}

	@Override
	public void toBuffer(java.nio.ByteBuffer b) {
		b.putInt(keepAliveMillis);
		b.putLong(customData);
		// A null string is written as length 0 and reads back as null through getString.
		b.putShort((short) (group == null ? 0 : group.getBytes().length));
		b.putShort((short) (identifier == null ? 0 : identifier.getBytes().length));

		if (group != null) {
			b.put(group.getBytes());
		}
		if (identifier != null) {
			b.put(identifier.getBytes());
		}
	}

	public String get_group() {
		return group;
	}

	public String get_identifier() {
		return identifier;
	}

	public long custom() {
		return customData;
	}

	/**
	 * Builds a new Duration from the stored milliseconds on each call.
	 */
	public Duration get_keep_alive() {
		return new Duration(keepAliveMillis, Duration.Unit.MILLISECONDS);
	}

	@Override
	public String toString() {
		// Empty or null strings are left out of the text; the custom value and keep-alive always
		// appear.
		String ret = new String();
		if (group != null && !group.isEmpty())
			ret += "group:" + group + ", ";
		if (identifier != null && !identifier.isEmpty())
			ret += "id:" + identifier + ", ";
		ret += "custom:" + customData;
		ret += ", keep-alive:" + get_keep_alive();

		return ret;
	}
}
