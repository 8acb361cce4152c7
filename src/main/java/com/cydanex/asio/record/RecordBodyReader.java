/*
 * Second step of an asynchronous one-record read: once the body buffer is full, it decodes the
 * record with the header reader's factory and passes it to that reader's handler, or passes null
 * on error.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;

import java.nio.ByteBuffer;

final class RecordBodyReader implements IHandleRead
{
    private IRecordHeader header;
    private ByteBuffer buffer;
    private RecordHeaderReader headerReader;

    RecordBodyReader(RecordHeaderReader headerReader,
        ByteBuffer buffer, IRecordHeader header)
    {
        this.headerReader = headerReader;
        this.buffer = buffer;
        this.header = header;
    }

    @Override
    public final void handle_read(IOError ec)
    {
        IRecord record;
        if(ec.isOK())
        {
            // The flip turns the filled buffer from writing to reading, so decoding starts at its
            // first byte.
            buffer.flip();
            record = headerReader.factory.readRecord(header, buffer);
        }
        else
        {
            record = null;
        }
        headerReader.handler.handle_read_record(record, ec);
    }
}
