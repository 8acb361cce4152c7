/*
 * Latest-type record whose payload is an opaque byte array that follows the fields read by the
 * superclass. DataLatestMessage decodes such a payload into text and a blob.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * Latest typed bytes
 */
public class DataLatestBytes extends IDataLatest {
    private final byte[] bytes;

    public DataLatestBytes(final UUID identifier, final long timestamp, final byte[] bytes) {
        super(identifier, timestamp);
        this.bytes = bytes;
    }

    /**
     * The payload length is size minus 24 bytes (3 × Long.BYTES); a size of 40 leaves 16 payload
     * bytes.
     */
    public DataLatestBytes(final ByteBuffer buffer, final int size) {
    	super(buffer);
        bytes = Helpers.getBytesNotNull(buffer, size - (Long.BYTES*3));
    }

    public byte[] getBytes() {
        return bytes;
    }

    @Override
    protected int this_size() {
        // Counts only the payload bytes.
        return bytes.length;
    }

    @Override
    protected void this_to_buffer(final ByteBuffer buffer) {
        buffer.put(bytes);
    }

    @Override
    public int id() {
    	return 0x21;
    }
    
    @Override
    public boolean equals(final Object o) {
    	// Compares the payload by content with Arrays.equals, not by reference.
    	boolean result = o != null && o instanceof DataLatestBytes;
        if (result) {
        	final DataLatestBytes o_ = (DataLatestBytes)o;
			result = super.equals(o_) && Arrays.equals(bytes, o_.bytes);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
