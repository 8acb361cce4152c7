package com.cydanex.asio.record;

import java.nio.ByteBuffer;
import java.util.Collection;

/** Horrible ancillary class for encoding records into buffers. To be used by implementers of custom connection classes */
public class RecordWriter
{
	public static ByteBuffer allocate_and_encode(IRecord record)
	{
		final IRecordHeader header = record.getHeader();
		// Sized exactly, so header.toBuffer and record.toBuffer must write exactly getHeaderSize
		// and getRecordSize bytes.
		ByteBuffer buffer = ByteBuffer.allocate(header.getHeaderSize() + header.getRecordSize());
		header.toBuffer(buffer);
		record.toBuffer(buffer);
		// Flip so the buffer is ready to be written out from its first byte.
		buffer.flip();
		return buffer;
	}

	/**
	 * Two passes over the records: one sums the sizes, one encodes. An empty collection gives a
	 * zero-length buffer.
	 */
	public static ByteBuffer allocate_and_encode(Collection<? extends IRecord> records)
	{
		int totalSize = 0;
		// Headers are kept so each getHeader result is used for both sizing and encoding.
		IRecordHeader[] headers = new IRecordHeader[records.size()];
		// Calculate the header details
		int i = 0;
	    for(final IRecord record : records)
	    {
	    	final IRecordHeader header = record.getHeader();
	    	totalSize += header.getHeaderSize() + header.getRecordSize();
	    	headers[i] = header;
	    	i++;
	    }
	    // Allocate a buffer of the correct size
	    ByteBuffer buffer = ByteBuffer.allocate(totalSize);
	    // Write the records to the buffer
	    i = 0;
	    for(final IRecord record : records)
	    {
	    	headers[i].toBuffer(buffer);
	    	record.toBuffer(buffer);
	    	i++;
	    }
	    // Get the buffer ready to write
	    buffer.flip();
		// Give back the encoded records
		return buffer;
	}
};
