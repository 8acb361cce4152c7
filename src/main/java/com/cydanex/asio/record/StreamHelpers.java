/*
 * Blocking counterparts of the asynchronous record code. A record is written as header plus body
 * in one write. It is read back by reading exactly the factory's header size, then exactly the
 * body size that header reports.
 */
package com.cydanex.asio.record;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StreamHelpers
{
    public static void writeRecordToStream(IRecord record,
        DataOutputStream stream) throws IOException
    {
        ByteBuffer buffer = RecordWriter.allocate_and_encode(record);
        // Copies the flipped buffer's bytes into an array for the stream.
        byte[] tempBuffer = new byte[buffer.remaining()];
        buffer.get(tempBuffer);
        stream.write(tempBuffer);
    }

    private static ByteBuffer readBuffer(DataInputStream stream, int bytesToRead)
        throws IOException
    {
        byte[] tempBuffer = new byte[bytesToRead];
        // readFully blocks until every byte arrives and throws EOFException if the stream ends
        // first.
        stream.readFully(tempBuffer);
        return ByteBuffer.wrap(tempBuffer);
    }

    public static IRecord readRecordFromStream(DataInputStream stream, IRecordFactory factory)
        throws IOException
    {
        IRecordHeader header = factory.readHeader(readBuffer(stream, factory.getHeaderSize()));
        return factory.readRecord(header, readBuffer(stream, header.getRecordSize()));
    }
}
