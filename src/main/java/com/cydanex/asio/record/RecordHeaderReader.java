/*
 * First step of an asynchronous one-record read. Once the fixed-size header buffer is full, it
 * decodes the header and allocates a body buffer of exactly the record size. It then reads that
 * buffer fully with a RecordBodyReader, which holds this object to reach the factory and handler.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;

final class RecordHeaderReader implements IHandleRead
{
    private ByteBuffer buffer;
    /**
     * Package-private so RecordBodyReader can use it after the body arrives.
     */
    final IRecordFactory factory;
    private TCPSocket socket;
    final IHandleReadRecord handler;

    RecordHeaderReader(ByteBuffer buffer, IRecordFactory factory,
        TCPSocket socket, IHandleReadRecord handler)
    {
        this.buffer = buffer;
        this.factory = factory;
        this.socket = socket;
        this.handler = handler;
    }

    @Override
    public final void handle_read(IOError ec)
    {
        if(ec.isOK())
        {
            buffer.flip();
            IRecordHeader header = factory.readHeader(buffer);
            ByteBuffer bufferForBody = ByteBuffer.allocate(header.getRecordSize());
            RecordReader.ReadFully.readAll(socket, bufferForBody,
                new RecordBodyReader(this, bufferForBody, header));
        }
        else
        {
            // On a failed header read no body read is issued.
            handler.handle_read_record(null, ec);
        }
    }
}
