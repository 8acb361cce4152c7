/*
 * Static helpers for reading length-prefixed byte and string fields and 16-byte UUID fields from
 * buffers, and for writing UUIDs.
 */
package com.cydanex.protocol;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Static helper functions for protocol handling
 *
 */
public class Helpers {

	/**
	 * Sixteen bytes, the same width that putUUID writes.
	 */
	public static final int sizeEvent = 16;
	public static final int sizeRace = 16;

	public static byte[] getBytes(ByteBuffer buffer, int length) {
		// A zero length yields null rather than an empty array; getBytesNotNull turns that into an
		// empty array.
		if (length == 0)
			return null;
		// Rejects lengths above 1 MiB; a negative length fails when the array is allocated.
		if (1024 * 1024 < length)
			throw new RuntimeException("Length too large " + length);
		byte[] ret = new byte[length];
		// Throws if the buffer holds fewer than length bytes.
		buffer.get(ret);
		return ret;
	}

	public static byte[] getBytesNotNull(ByteBuffer buffer, int length) {
		byte[] ret = getBytes(buffer, length);
		if (ret == null)
			return new byte[0];
		return ret;
	}

	public static String getString(ByteBuffer buffer, int length) {
		byte[] bytes = getBytes(buffer, length);
		if (bytes == null)
			return null;
		// Decodes with the platform default charset, the same one String.getBytes() uses in the
		// writers.
		return new String(bytes);
	}

	public static UUID getUUID(ByteBuffer b) {
		long m = b.getLong();
		long l = b.getLong();
		// Two zero halves read back as null, mirroring how putUUID writes null.
		if (m == 0 && l == 0)
			return null;
		return new UUID(m, l);
	}

	public static void putUUID(ByteBuffer b, UUID uuid) {
		if (uuid == null) {
			b.putLong(0);
			b.putLong(0);
			return;
		}
		b.putLong(uuid.getMostSignificantBits());
		b.putLong(uuid.getLeastSignificantBits());
	}

}
