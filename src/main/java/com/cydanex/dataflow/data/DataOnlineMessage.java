/*
 * Carries an online message made of a kind code, a device id, optional text and an optional binary
 * blob, after the timestamp handled by IDataOnline. It is built either from its fields or by
 * reparsing the payload of a DataOnlineBytes. this_size and this_to_buffer describe one layout:
 * int kind, long device id, int text length, the text bytes, then the blob bytes.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.Arrays;

public class DataOnlineMessage extends IDataOnline {
	private final int kind;
	private final long deviceId;
	private final String text;
	private final byte[] blob;

	public DataOnlineMessage(long timestamp, int kind, long deviceId,
			String text, byte[] blob) {
		super(timestamp);
		this.kind = kind;
		this.deviceId = deviceId;
		this.text = text;
		this.blob = blob;
	}

	public DataOnlineMessage(DataOnlineBytes data) {
		this(data.getTimestamp(), data.getBytes());
	}

	private DataOnlineMessage(long timestamp, ByteBuffer buf, int n) {
		super(timestamp);
		this.kind = buf.getInt();
		this.deviceId = buf.getLong();
		final int textLen = buf.getInt();
		this.text = Helpers.getString(buf, textLen);
		// The 16 fixed bytes are the kind (4), the device id (8) and the text length (4), and
		// whatever follows the text is the blob; a 30-byte payload with 6 text bytes yields an
		// 8-byte blob.
		this.blob = Helpers.getBytes(buf, n - 16 - textLen);
	}

	private DataOnlineMessage(long timeStamp, byte[] bytes) {
		this(timeStamp, ByteBuffer.wrap(bytes), bytes.length);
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
	protected int this_size() {
		// String.getBytes uses the platform default charset, and the length counted here must
		// equal the number of bytes this_to_buffer writes.
		return 16 + (text == null ? 0 : text.getBytes().length) +
				(blob == null ? 0 : blob.length);
	}

	@Override
	protected void this_to_buffer(ByteBuffer buf) {
		buf.putInt(kind);
		buf.putLong(deviceId);
		final byte[] textBytes = text == null ? null : text.getBytes();
		// A null text is written as length 0 with no bytes, and a null blob is written as nothing.
		buf.putInt(textBytes == null ? 0 : textBytes.length);
		if(textBytes != null)
			buf.put(textBytes);
		if(blob != null)
			buf.put(blob);
	}

	@Override
	public int id() {
		return DataTypes.OnlineMessage;
	}

	@Override
	public String toString() {
		return super.toString() + ", '" + text + "', blob " +
				(blob == null ? null : blob.length + " bytes");
	}

	@Override
	public boolean equals(Object o) {
		if(o == null || !(o instanceof DataOnlineMessage))
			return false;

		DataOnlineMessage other = (DataOnlineMessage)o;

		if(!super.equals(other) || !Comparators.equalObjects(text, other.text) ||
				!Arrays.equals(blob, other.blob))
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
