package com.cydanex.asio.record;

import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleRead;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;

import java.nio.ByteBuffer;
import java.util.LinkedList;
import java.util.Queue;

/*
 * The record reader provides a way to asynchronously read one record after
 * another from a TCP connection. In scenarios where you want to send a
 * sequence of records over a connection, and expect a sequence of records
 * back, this class is an alternative to Collection connections.
 */
public class RecordReader
{
    private final TCPSocket socket;
    private final IRecordFactory factory;
    private final Queue<IHandleReadRecord> pendingRecords = new LinkedList<IHandleReadRecord>();
    private final int priority;
    /**
     * Kept in write mode between calls. Received bytes occupy mark up to position. The buffer
     * grows by doubling and never shrinks.
     */
    private ByteBuffer buffer;
    /**
     * Start of the first byte not yet turned into a record.
     */
    private int mark = 0;
    /**
     * This class hijacks the garrantee that handlers are invoked by the
     * async engine in the order they were enqueued to be able to process
     * records parsed from a streaming input without needing to copy off
     * the buffer into a new area and have a manager to ensure the last
     * enqueued byte buffer isn't dealloated by the last callback.
     */
    private final class RecordCallback implements IHandleCustomCallback
    {
    	private RecordReader owner;
    	private final IRecord record;

    	public RecordCallback(IRecord record)
		{
			this.owner = RecordReader.this;
			this.record = record;
		}
    	
    	@Override
    	public final void handle_custom_callback()
    	{
            // The handler is peeked, not removed, until it returns. A read_record call made from
            // inside it then sees more than one pending handler and does not start a second
            // processBuffer; the call below covers it.
            IHandleReadRecord handler = owner.pendingRecords.peek();
            handler.handle_read_record(record, IOError.OK);
            owner.pendingRecords.remove();
            // Checking this seems tricky but the record reader is guaranteed
            // to be up to date at the time each callback is invoked if we have
            // more records to process unless it has a read pending. Therefore
            // if there's more records, and we haven't issued a read, do that.
            if(!owner.pendingRecords.isEmpty())
            	owner.processBuffer();
    	}
    };

    /**
     * Construct a record reader from a TCP socket that's ready to be read from
     * and a factory that can decode records.
     * @param socket TCP connection to read data from
     * @param factory A factory that can turn headers into record
     * @param priority The priority of handler callbacks
     */
    public RecordReader(TCPSocket socket, IRecordFactory factory, int priority)
    {
        this.socket = socket;
        this.factory = factory;
        this.priority = priority;
        // The initial capacity only needs to fit the header. Larger records make processBuffer
        // grow it.
        this.buffer = ByteBuffer.allocate(1024);
    }

    /**
     * Construct a record reader from a TCP socket that's ready to be read from
     * and a factory that can decode records.
     * @param socket TCP connection to read data from
     * @param factory A factory that can turn headers into record
     */
    public RecordReader(TCPSocket socket, IRecordFactory factory)
    {
    	// Callbacks use the socket's default priority.
    	this(socket, factory, socket.getDefaultPriority());
    }

    public TCPSocket socket()
    {
        return socket;
    }

    private final IHandleRead readHandler = new IHandleRead() {
        public final void handle_read(IOError ec)
        {
            // A successful read appended bytes, so scan again from mark.
            if(ec.isOK())
                processBuffer();
        	else
        	{
        		// Cancel all pending reads because of the failure of the socket
        		for(IHandleReadRecord handler : pendingRecords)
        			handler.handle_read_record(null, ec);
        		// Every waiting handler has been told of the error, so none is left to receive a
        		// record later.
        		pendingRecords.clear();
        		// Clear out the buffer so we don't try to issue another read
        		// if someone tries to read again.
        		buffer.clear();
        	}
        }
    };

    /**
     * Decodes at most one record per call. If a whole record is present it is handed to a callback
     * and no read is issued. Otherwise the unread bytes are moved to the start and one read_some
     * is issued.
     */
    private void processBuffer()
    {
        // Switch to read mode over the received bytes, from mark to the old write position.
        buffer.limit(buffer.position());
        buffer.position(mark);
        // See if there's enough for the header
        int headerSize = factory.getHeaderSize();
        int bytesRequired = 0;
        if(buffer.remaining() < headerSize)
        {
            // Don't have the header yet
            bytesRequired = headerSize;
        }
        else
        {
            // Saved so the next record starts right after this one, however much readRecord
            // actually consumed.
            int position = buffer.position();            
            // It seems we have enough space for the header
            IRecordHeader header = factory.readHeader(buffer);
            // See if there's enough for the record
            if(buffer.remaining() < header.getRecordSize())
            {
                // Don't have the record data yet
                bytesRequired = headerSize + header.getRecordSize();
            }
            else
            {
                // It seems we have the record data
                IRecord record = factory.readRecord(header, buffer);
                buffer.position(position + headerSize + header.getRecordSize());
                /* Make sure the callback is executed after all previously executed
                 * and scheduled for the future */
                socket.getIOService().add_custom_callback(new RecordCallback(record), priority);
            }
        }
    	if(bytesRequired == 0)
    	{
    		// The record is consumed. Return to write mode with any following bytes kept for the
    		// next call.
    		mark = buffer.position();
    		buffer.position(buffer.limit());
    		buffer.limit(buffer.capacity());
    		return;
    	}
    	// Rewind so the compact or the copy below starts with the partial header or record, not
    	// after it.
    	buffer.position(mark);
        if(bytesRequired > buffer.capacity())
        {
        	// Double the current capacity until it's big enough
        	int capacity = buffer.capacity();
        	while(capacity < bytesRequired) capacity <<= 1;
        	
        	ByteBuffer largerBuffer = ByteBuffer.allocate(capacity);
        	// Copies from mark to limit and leaves position after them, which is the write mode
        	// the read expects.
        	largerBuffer.put(buffer);
        	buffer = largerBuffer;
        }
        else
        {
            buffer.compact();
        }
        // The unread bytes now begin at index 0.
        mark = 0;
    	// read_some may return fewer bytes than required. The read handler simply calls
    	// processBuffer again.
    	socket.read_some(buffer, readHandler);
    }

    public void read_record(IHandleReadRecord handler)
    {
        pendingRecords.add(handler);
        // Only the first pending handler starts processing. Later ones are served when the
        // callback or the read completion runs processBuffer again.
        if(pendingRecords.size() == 1)
        {
            // See if it can be satisfied just by processing the buffer
            processBuffer();
        }
    }
    
    /**
     * Cancel all the pending reads, behaving as if the connection had been
     * remotely reset.
     */
    public void cancel()
    {
    	socket.cancel();
    }
    
    /** Determine if I have been cancelled yet or not */
    public boolean cancelled()
    {
    	return socket.cancelled();
    }
    
    /**
     * Keeps calling read_some until the buffer is full or a read fails, then calls the handler
     * once.
     */
    static final class ReadFully implements IHandleRead
    {
        private final TCPSocket socket;
        private final ByteBuffer buffer;
        private final IHandleRead handler;

        private ReadFully(TCPSocket socket, ByteBuffer buffer, IHandleRead handler)
        {
            this.socket = socket;
            this.buffer = buffer;
            this.handler = handler;
        }

        public final static void readAll(TCPSocket socket, ByteBuffer buffer,
                IHandleRead handler)
        {
            ReadFully self = new ReadFully(socket, buffer, handler);
            self.socket.read_some(self.buffer, self);
        }

        @Override
        public final void handle_read(IOError ec)
        {
            if(!ec.isOK() || !buffer.hasRemaining())
            {
                handler.handle_read(ec);
            }
            else
            {
                socket.read_some(buffer, this);
            }
        }
    }

    /**
     * Reads exactly one header and one body with fixed-size buffers, so no bytes past the record
     * are taken from the socket. It does not use any RecordReader buffer.
     */
    public static void readOneRecord(TCPSocket socket, IRecordFactory factory,
        IHandleReadRecord onComplete)
    {
        ByteBuffer headerBuffer = ByteBuffer.allocate(factory.getHeaderSize());
        ReadFully.readAll(socket, headerBuffer,
            new RecordHeaderReader(headerBuffer, factory, socket,
                onComplete));
    }
}
