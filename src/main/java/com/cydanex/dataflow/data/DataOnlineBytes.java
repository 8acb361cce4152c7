/*
 * Wraps an online record whose payload is an opaque byte array following the 8-byte timestamp
 * written by IDataOnline; DataOnlineMessage converts from this form, and
 * IDataOnline.getDataOnlineBytes converts to it.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataOnlineBytes extends IDataOnline {
	private final byte[] bytes;

	public DataOnlineBytes(long timestamp, byte[] bytes) {
		super(timestamp);
		this.bytes = bytes;
	}

	public DataOnlineBytes(ByteBuffer buf, int n) {
		// n is the whole record length including the timestamp, so a 20-byte record leaves 12
		// payload bytes.
		super(buf);
		this.bytes = Helpers.getBytesNotNull(buf, n - base_size);
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	protected int this_size() {
		return bytes.length;
	}

	@Override
	protected void this_to_buffer(ByteBuffer buf) {
		buf.put(bytes);
	}

	@Override
	public int id() {
		return DataTypes.OnlineBytes;
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataOnlineBytes))
			return false;

		DataOnlineBytes other = (DataOnlineBytes)o;

		if(!super.equals(other) || !Arrays.equals(bytes, other.bytes))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}


}
