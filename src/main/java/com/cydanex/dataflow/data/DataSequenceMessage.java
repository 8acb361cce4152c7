/*
 * Carries a message as a sequence/time record: a kind code, a device id, optional text and an
 * optional blob, after the flags, sequence and time header handled by IDataSequenceTime. It can be
 * rebuilt from the payload of a DataSequenceTimeBytes. It uses the same payload layout as
 * DataOnlineMessage: int kind, long device id, int text length, the text bytes, then the blob
 * bytes.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataSequenceMessage extends IDataSequenceTime {
	private final int kind;
	private final long deviceId;
	private final String text;
	private final byte[] blob;

	public DataSequenceMessage(long sequence, long time, int kind,
			long deviceId, String text, byte[] blob) {
		super(sequence, time);
		this.kind = kind;
		this.deviceId = deviceId;
		this.text = text;
		this.blob = blob;
	}

	public DataSequenceMessage(DataSequenceTimeBytes data) {
		this(data.getSequence(), data.getTime(), data.getBytes());
	}

	private DataSequenceMessage(long sequence, long time, ByteBuffer buf,
			int n) {
		super(sequence, time);
		this.kind = buf.getInt();
		this.deviceId = buf.getLong();
		final int textLen = buf.getInt();
		this.text = Helpers.getString(buf, textLen);
		// The blob length is whatever remains after the 16 fixed bytes and the text; a 40-byte
		// payload with 10 text bytes leaves a 14-byte blob.
		this.blob = Helpers.getBytes(buf, n - 16 - textLen);
	}

	private DataSequenceMessage(long sequence, long time, byte[] bytes) {
		this(sequence, time, ByteBuffer.wrap(bytes), bytes.length);
	}

	public int getKind() {
		return kind;
	}

	public long getDeviceId() {
		return deviceId;
	}

	public String getText() {
		return text;
	}

	public byte[] getBlob() {
		return blob;
	}

	@Override
	public int id() {
		return DataTypes.SequenceMessage;
	}

	@Override
	public int this_size() {
		// The text length comes from getBytes in the platform default charset, which matches what
		// this_to_buffer writes.
		return 16 + (text == null ? 0 : text.getBytes().length) +
				(blob == null ? 0 : blob.length);
	}

	@Override
	public void this_to_buffer(ByteBuffer buf) {
		buf.putInt(kind);
		buf.putLong(deviceId);
		final byte[] textBytes = text == null ? null : text.getBytes();
		buf.putInt(textBytes == null ? 0 : textBytes.length);
		if(textBytes != null)
			buf.put(textBytes);
		if(blob != null)
			buf.put(blob);
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataSequenceMessage))
			return false;

		DataSequenceMessage other = (DataSequenceMessage)o;

		// Besides sequence and time, all four message fields must match for two messages to be
		// equal.
		if(!super.equals(other) || kind != other.kind
				|| deviceId != other.deviceId
				|| !Comparators.equalObjects(text, other.text)
				|| !Arrays.equals(blob, other.blob))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
