package com.cydanex.asio.record;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/**
 * This is an asynchronous line reader. NL, CR and CRLF are supported as line separator
 * characters. Once a reader has it's line they are passed to the handler.
 */
public class StringReader
{
	private final TCPSocket socket;
	private final ByteBuffer buffer;
	/**
	 * Holds the bytes of a line whose separator has not yet arrived, across reads.
	 */
	private final ByteArrayOutputStream partialBytes = new ByteArrayOutputStream();
	/**
	 * Set after a CR ends a line, so an LF that follows is skipped even when it arrives in the
	 * next read. This makes CRLF count as one separator.
	 */
	private boolean carriageReturnSeen = false;
	private Queue<IHandleReadString> readers = new LinkedList<IHandleReadString>();
	/**
	 * Lines matched to handlers but not yet delivered. Delivery happens after the scan, never
	 * during it.
	 */
	private Queue<PendingLine> completedLines = new LinkedList<PendingLine>();
		
    private final static class PendingLine
    {
    	private final IHandleReadString handler;
    	private final String line;

    	PendingLine(IHandleReadString handler, String line)
    	{
    		this.handler = handler;
    		this.line = line;
    	}

    	final void deliver()
    	{
    		handler.handle_read_string(line, IOError.OK);
    	}
    };
	
	public StringReader(TCPSocket socket)
	{
		this.socket = socket;
		// A fixed 512 bytes. Longer lines build up in partialBytes, so line length is not bounded
		// by this buffer.
		this.buffer = ByteBuffer.allocate(512);
	}

    public TCPSocket socket()
    {
        return socket;
    }

    private final class ReadHandler implements IHandleRead
    {
		@Override
		public final void handle_read(IOError error)
		{
			if(error.isOK())
			{
				processBuffer();
				// Copy out the pending lines
				Queue<PendingLine> copy = completedLines;
				// Swapped before delivery, so a handler calling read_string adds to the new queue,
				// not to the one being iterated.
				completedLines = new LinkedList<PendingLine>();
				// Process the lines
				for(PendingLine pending : copy)
					pending.deliver();
			}
			else
			{
				// Failed read, clear all other readers
				for(IHandleReadString handler : readers)
					handler.handle_read_string(null, error);
				readers.clear();
				// Clear out the buffer to make sure we don't try another read
				buffer.clear();
			}
		}    	
    }

    private final class CallbackHandler implements IHandleCustomCallback
    {
		@Override
		public final void handle_custom_callback()
		{
			// Copy out the pending lines
			Queue<PendingLine> copy = completedLines;
			completedLines = new LinkedList<PendingLine>();
			// Process the lines
			for(PendingLine pending : copy)
				pending.deliver();
		}    	
    }
    
    private final IHandleRead readHandler = new ReadHandler();
    private final IHandleCustomCallback callbackHandler = new CallbackHandler();
    
	private void processBuffer()
	{
		// Between calls the buffer is in write mode. The compact below restores that and keeps any
		// bytes not yet scanned.
		buffer.flip();
		while(!readers.isEmpty())
		{
			// With no data, the flag stays set for the next call.
			if(carriageReturnSeen && buffer.hasRemaining())
			{
				buffer.mark();
				// Anything other than LF begins the next line and is put back.
				if(buffer.get() != '\n')
					buffer.reset();
				carriageReturnSeen = false;
			}
			// Try to read a line
			boolean lineReady = false;
			IHandleReadString handler = readers.peek();
			int start = buffer.position();
			// Counts the bytes consumed in this scan, separator included. For "ab\n" starting at 0
			// it ends at 3 and 2 bytes are kept.
			int position = 0;
			while(buffer.hasRemaining())
			{
				byte b = buffer.get();
				position ++;
				if(b == '\r' || b == '\n')
				{
					if(b == '\r')
						carriageReturnSeen = true;
					// Found a line boundary, deliver the line
					partialBytes.write(buffer.array(), start, position - 1);
					// Decoded with the platform default charset, the same one StringWriter encodes
					// with.
					completedLines.add(new PendingLine(handler, new String(partialBytes.toByteArray())));
					partialBytes.reset();
					lineReady = true;
					break;
				}
			}
			if(lineReady)
				readers.remove();
			else
			{
				// Didn't find a line to deliver, build up the partial line
				partialBytes.write(buffer.array(), start, position);
				// Start reading more bytes
				socket.read_some(buffer, readHandler);
				// Only one read is outstanding at a time. Its handler continues for the remaining
				// readers.
				break;
			}
		}
		buffer.compact();
	}
	
	public void read_string(IHandleReadString handler)
	{
		readers.add(handler);
	    // See if it can be satisfied just by processing the buffer, unless a read already waits
		if(readers.size() == 1)
			processBuffer();
		// See if there are any completed lines
		if(!completedLines.isEmpty())
			socket.getIOService().add_custom_callback(callbackHandler);
	}
}
