/*
 * Common contract for records: a type code, an encoded byte length and a serializer.
 */
package com.cydanex.dataflow.data;

import java.nio.ByteBuffer;

public interface IData {
	public int id();
	public int size();
	public void to_buffer(ByteBuffer buf);
}
