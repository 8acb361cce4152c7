/*
 * Serializes an IData into a byte array sized exactly by size().
 */
package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

public class DataHelper {

	public static byte[] dataToBytes(IData data) {
		final byte[] bytes = new byte[data.size()];
		data.to_buffer(ByteBuffer.wrap(bytes));
		return bytes;
	}

}
