/*
 * Sends a keep-alive record over a socket whenever intervalMs passes without an outgoing write.
 * Every call to write() restarts the interval, and when the timer fires normally, handle_timeout
 * queues the pre-encoded keep-alive, restarts the timer and waits again. A failed keep-alive write
 * cancels the timer and reports WriteKeepAliveError, and a failed caller write also cancels the
 * timer before the caller's handler is told.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.RecordWriter;

import java.nio.ByteBuffer;

public class WriterKeepAlive implements IHandleTimeout,IHandleWrite {
	/**
	 * Encoded once and shared by all instances; duplicate() gives each send its own position and
	 * limit over the same bytes.
	 */
	private static final ByteBuffer keepAliveBuffer = RecordWriter.allocate_and_encode(new KeepAliveRecord((byte)0));
	private final TCPSocket socket;
	private final Timer timer;
	private final long intervalMs;
	private final IHandleKeepAliveError errorHandler;

	public WriterKeepAlive(TCPSocket socket, IHandleKeepAliveError handler,long intervalMs) {
		this.socket=socket;
		this.intervalMs=intervalMs;
		this.errorHandler=handler;
		this.timer=new Timer(socket.getIOService());
		timer.set_from_now(intervalMs);
		timer.wait(this);
	}

	private final class KeepAliveWriteHandler implements IHandleWrite{
		private final IHandleWriteKeepAlive handler;
		private WriterKeepAlive writer;
		public KeepAliveWriteHandler(IHandleWriteKeepAlive handler) {this.writer=WriterKeepAlive.this;this.handler=handler;}
		public final void handle_write(IOError error) {
			if(!error.isOK()){
				writer.timer.cancel();//stop sending keep-alives once a write has failed
			}
			handler.handle_write_keep_alive(error);
		}
	}

	public void cancel() {
		timer.cancel();
		socket.cancel();
	}

	public TCPSocket socket() { return socket;}

	private void resetTimer() {
		this.timer.set_from_now(this.intervalMs);
	}

	/**
	 * Any outgoing data counts as activity, so the keep-alive interval restarts from this call.
	 */
	public void write(ByteBuffer data,IHandleWriteKeepAlive handler,int priority) {
		socket.write(data,new KeepAliveWriteHandler(handler),priority);
		resetTimer();
	}

	public void write(ByteBuffer data, IHandleWriteKeepAlive handler) {
		socket.write(data,new KeepAliveWriteHandler(handler));
		resetTimer();
	}

	/**
	 * A non-OK result does nothing, so the timer is not rearmed and the keep-alive loop ends.
	 */
	public void handle_timeout(IOError error) {
		if (error.isOK()) {
			socket.write(keepAliveBuffer.duplicate(), this,999999998);
			resetTimer();
			timer.wait(this);
		}
	}
	
	public void handle_write(IOError error) {
		if(!error.isOK())
		{
			timer.cancel();
			errorHandler.handle_keep_alive_error(error, IHandleKeepAliveError.KeepAliveError.WriteKeepAliveError);
		}
	}
}
