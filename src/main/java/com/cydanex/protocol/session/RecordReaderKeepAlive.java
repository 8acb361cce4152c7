/*
 * Reads records from a socket and reports an error when none arrives within keepAliveTimeout. The
 * constructor starts the first read and the timer; after each successful record the timer is reset
 * and the next read is requested, so reading goes on until an error or cancel. Id-0 keep-alive
 * records only refresh the deadline, while all other records, including null ones, go to
 * aliveHandler. Timer expiry and read failures both reach errorHandler through reportError.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.protocol.ARecordFactory;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

public class RecordReaderKeepAlive implements IHandleTimeout,IHandleReadRecord
{
	private RecordReader reader;
	private Timer timer;
	private final IHandleReadRecordKeepAlive aliveHandler;
	private final IHandleKeepAliveError errorHandler;
	private final long keepAliveTimeout;
	
	private static final class KeepAliveRecordFactory extends ARecordFactory
	{
		private final IRecordFactory delegate;
		
		public KeepAliveRecordFactory(IRecordFactory delegate){this.delegate=delegate;}
		
		public final IRecord fromBuffer(RecordInfo recInfo, ByteBuffer bb)
		{
			// Id 0 marks a keep-alive, and every other id is decoded by the wrapped factory.
			if(recInfo.getID()==0) return new KeepAliveRecord();
			else return delegate.readRecord(recInfo, bb);
		}
	}
	
	public RecordReaderKeepAlive(TCPSocket socket,IRecordFactory recordFactory,IHandleReadRecordKeepAlive handler, 
			IHandleKeepAliveError errorHandler,long keepAliveTimeout,int priority)
	{
		KeepAliveRecordFactory kaFactory=new KeepAliveRecordFactory(recordFactory);
		this.reader=new RecordReader(socket, kaFactory,priority);
		this.aliveHandler=handler;
		this.errorHandler=errorHandler;
		this.keepAliveTimeout=keepAliveTimeout;
		this.timer=new Timer(socket.getIOService());
		reader.read_record(this);
		timer.set_from_now(this.keepAliveTimeout);
		timer.wait(this);
	}
	
	public RecordReaderKeepAlive(TCPSocket socket,IRecordFactory recordFactory,IHandleReadRecordKeepAlive handler, 
			IHandleKeepAliveError errorHandler,long keepAliveTimeout)
	{
		this(socket,recordFactory,handler,errorHandler,keepAliveTimeout,socket.getDefaultPriority());
	}
	
	/**
	 * Nulls both fields after cancelling them; is_cancelled and handle_read_record test these
	 * nulls.
	 */
	public void cancel()
	{
		timer.cancel(); timer=null;
		reader.cancel();reader=null;
	}
	
	public boolean is_cancelled()
	{
		if(reader==null) return true;
		return false;
	}
	
	public TCPSocket getSocket() {return reader.socket();}

	/**
	 * An OK error means the timer really expired, so it is reported as ReadTimeout; any failure,
	 * from the timer or from the read, is reported as ReadError.
	 */
	private void reportError(IOError error)
	{
		if(error.isOK())
		{
			errorHandler.handle_keep_alive_error(error, IHandleKeepAliveError.KeepAliveError.ReadTimeout);
		}
		else errorHandler.handle_keep_alive_error(error, IHandleKeepAliveError.KeepAliveError.ReadError);
	}
	
	public void handle_timeout(IOError error) {
		reportError(error);
	}

	public void handle_read_record(IRecord record, IOError error) {
		if(error.isOK())
		{
			// Keep-alives are not passed on; receiving one only resets the deadline below.
			if(record==null || !(record instanceof KeepAliveRecord))
				aliveHandler.handle_read_record_keep_alive(record);
			if(timer==null)return;//the handler may have cancelled this reader
			timer.set_from_now(keepAliveTimeout);
			reader.read_record(this);
		}
		else
		{
			reportError(error);
		}
	}

}
