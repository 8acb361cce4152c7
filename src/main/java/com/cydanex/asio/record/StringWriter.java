/*
 * Asynchronously writes one line of text to a TCP socket. Each string is encoded with the platform
 * default charset and followed by the configured terminator, which is CR unless changed. The
 * socket's write result is forwarded to the caller's string handler through a small adapter.
 */
package com.cydanex.asio.record;

import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;

public class StringWriter
{
    public static enum Terminator { CR, LF, CRLF };

	private Terminator terminator = Terminator.CR;
	private TCPSocket socket;
	
    private final class WriteHandler implements IHandleWrite
    {
        private final IHandleWriteString handler;

        public WriteHandler(IHandleWriteString handler)
        {
            this.handler = handler;
        }

		@Override
		public final void handle_write(IOError error)
		{
			handler.handle_write_string(error);
		}    	
    }
	
	public StringWriter(TCPSocket socket)
	{
		this.socket = socket;
	}

    public TCPSocket socket()
    {
        return socket;
    }

	/**
	 * Affects only strings written after this call.
	 */
	public void setTerminator(Terminator terminator)
	{
		this.terminator = terminator;
	}
	
	public void write_string(String str, IHandleWriteString handler)
	{
		byte[] bytes = str.getBytes();
		// Room for the encoded string and up to two terminator bytes
		final ByteBuffer buffer = ByteBuffer.allocate(bytes.length + 2);
		buffer.put(bytes);
		// For example, "ok" with CRLF becomes o, k, CR, LF. With CR or LF only three of the four
		// allocated bytes are filled, and the flip limits the write to those three.
		switch(terminator)
		{
		case CR:
			buffer.put((byte)'\r');
			break;
		case LF:
			buffer.put((byte)'\n');
			break;
		case CRLF:
			buffer.put((byte)'\r');
			buffer.put((byte)'\n');
			break;
		}
		buffer.flip();
		socket.write(buffer, new WriteHandler(handler));
	}
}
