/*
 * Holds a sequence/time record whose payload is kept as raw bytes, the common form from which
 * typed records such as DataSequenceMessage are decoded.
 */
package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataSequenceTimeBytes extends IDataSequenceTime {
	private final byte[] bytes;

	public DataSequenceTimeBytes(long sequence, long time, byte[] bytes) {
		super(sequence, time);
		this.bytes = bytes;
	}

	public DataSequenceTimeBytes(ByteBuffer buf, int n) {
		super(buf);
		// n counts the whole record, so the header length chosen by the flags is subtracted; with
		// both compact flags set the header is 9 bytes, and n = 25 leaves 16 payload bytes.
		bytes = new byte[n - seqTimeSize()];
		buf.get(bytes);
	}

	public byte[] getBytes() {
		return bytes;
	}

	@Override
	public int id() {
		return DataTypes.SequenceTimeBytes;
	}

	@Override
	public int this_size() {
		return bytes.length;
	}

	@Override
	public void this_to_buffer(ByteBuffer buf) {
		buf.put(bytes);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataSequenceTimeBytes))
			return false;

		DataSequenceTimeBytes other = (DataSequenceTimeBytes)o;

		if(!super.equals(other) || !Arrays.equals(bytes, other.bytes))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
