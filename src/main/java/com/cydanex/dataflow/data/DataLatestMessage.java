/*
 * Latest-type message record. Its identifier UUID packs the kind into the high 64 bits and the
 * device id into the low 64 bits. The payload is a 4-byte text length, the text bytes, then a blob
 * that takes every remaining byte. It can be built from values or decoded from a DataLatestBytes,
 * whose payload length sets how large the blob is.
 */
package com.cydanex.dataflow.data;

import com.cydanex.protocol.Helpers;
import com.cydanex.utils.Comparators;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.UUID;

/**
 * DataLatest of type Message
 */
public class DataLatestMessage extends IDataLatest {
    private final String text;
    private final byte[] blob;

    public DataLatestMessage(
        final int    kind,
        final long   deviceId,
        final long   timestamp,
        final String text,
        final byte[] blob) {
        // Example: kind 5 and device 42 give a UUID with high bits 5 and low bits 42; getKind
        // narrows the high bits back to int.
        super(new UUID(kind, deviceId), timestamp);
        this.text        = text;
        this.blob        = blob;
    }

    private DataLatestMessage(final UUID identifier, final long timestamp, final ByteBuffer buffer, final int size) {
        super(identifier, timestamp);
        // The blob gets what is left after the length field and the text: a 20-byte payload with
        // text_size 6 leaves 10 blob bytes.
        final int text_size = buffer.getInt();
        text         = Helpers.getString(buffer, text_size);
        blob         = Helpers.getBytes(buffer, size - Integer.BYTES - text_size);
    }

    private DataLatestMessage(final UUID identifier, final long timestamp, final byte[] bytes) {
    	// The array length is the payload size used to work out the blob length.
    	this(identifier, timestamp, ByteBuffer.wrap(bytes), bytes.length);
    }

    public DataLatestMessage(final DataLatestBytes dataBytes) {
        this(dataBytes.getIdentifier(), dataBytes.getTimestamp(), dataBytes.getBytes());
    }

    public int getKind() {
        return (int)super.getIdentifier().getMostSignificantBits();
    }

    public long getDeviceId() {
        return super.getIdentifier().getLeastSignificantBits();
    }

    public String getText() {
        return text;
    }

    public byte[] getBlob() {
        return blob;
    }

    @Override
    protected int this_size() {
        // Counts the bytes of text.getBytes() in the default charset, as to_buffer writes them.
        return Integer.BYTES
             + (text == null ? 0 : text.getBytes().length)
             + (blob == null ? 0 : blob.length);
    }

    @Override
    protected void this_to_buffer(final ByteBuffer buffer) {
        // A null text is written as length 0 with no bytes; a null blob adds nothing, so it reads
        // back as an empty remainder.
        buffer.putInt(text == null ? 0 : text.getBytes().length);
        if (text != null)
            buffer.put(text.getBytes());
        if (blob != null)
            buffer.put(blob);
    }

    @Override
    public int id() {
    	return 0x25;
    }

    @Override
    public String toString() {
        // A null blob prints as "null" instead of a byte count.
        return super.toString()
               + ", '" + text + "'"
               + ", blob " + (blob == null ? null : blob.length + " bytes");
    }

    @Override
    public boolean equals(final Object o) {
    	boolean result = o != null && o instanceof DataLatestMessage;
        if (result) {
            final DataLatestMessage o_ = (DataLatestMessage)o;
        	// Text is compared through a null-tolerant helper and the blob by content, so two null
        	// blobs are equal.
        	result = super.equals(o_) 
        		&& Comparators.equalObjects(text, o_.text)
        		&& Arrays.equals      (blob, o_.blob);
        }
        return result;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }
}
