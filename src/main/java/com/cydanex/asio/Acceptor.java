/*
 * Accepts TCP connections on a fixed port through the shared IOService selector. Each accept()
 * creates a fresh TCPSocket and passes it, with the port and handler, to an AcceptOperation. The
 * first request opens and registers a listening channel, and later requests reuse that key by
 * re-arming OP_ACCEPT and attaching the new operation. Every result, failures included, is queued
 * with completeOperation, so handlers run later from the IO loop rather than inside accept().
 * After cancel(), each new accept completes at once as cancelled.
 */
package com.cydanex.asio;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;

public class Acceptor extends IOObject 
{
	private final int port;
	private SelectionKey acceptKey = null;
	private boolean cancelled = false;
	
	public Acceptor(IOService ioservice, int port)
	{
		super(ioservice);
		this.port = port;
	}
	
	public Acceptor(IOService ioservice, int port, int priority)
	{
		super(ioservice, priority);
		this.port = port;
	}
	
	public void accept(IHandleAccept h)
	{
		if (h == null) { return; }
		
		TCPSocket tcpsocket = new TCPSocket(this.ioservice, getDefaultPriority());
		
		AcceptOperation acceptOperation = new AcceptOperation(this, tcpsocket, port, this.getDefaultPriority(), h);
		
		if (cancelled)
		{
			this.ioservice.completeOperation(acceptOperation, IOError.operation_cancelled);
			return;
		}
		
		// A zero interest set means no accept is armed on the listener, so this request takes over
		// the key's attachment; otherwise one is already outstanding and this one fails.
		if (null != this.acceptKey && this.acceptKey.isValid())
		{
			if (this.acceptKey.interestOps() == 0)
			{
				this.acceptKey.interestOps(SelectionKey.OP_ACCEPT);
				this.acceptKey.attach(acceptOperation);
			}
			else
			{
				this.ioservice.completeOperation(acceptOperation, IOError.already_accepting);
			}
			return;
		}
		else
		{
			ServerSocketChannel ssc = null;
			try {
				ssc = ServerSocketChannel.open();
				ssc.configureBlocking(false);
				ssc.socket().bind(new InetSocketAddress(acceptOperation.getBacklog()));
				acceptKey = this.ioservice.registerChannel(ssc, SelectionKey.OP_ACCEPT, acceptOperation);
			}
			catch (Exception e) 
			{
				// acceptKey keeps its old null or invalid value, so a later accept opens a new
				// channel.
				try {
					if (ssc != null) { ssc.close(); } 
				} catch (Exception e1) {} 
				this.ioservice.completeOperation(acceptOperation, IOError.bind_error);
			}
		}
	}
	
	public int getPort()
	{
		return port;
	}

	public void cancel()
	{
		if (null != acceptKey && acceptKey.isValid())
		{
			Object obj;
			if (null != (obj = acceptKey.attachment()))
			{
				ioservice.completeOperation((AcceptOperation)obj, IOError.operation_cancelled);
			}
			
			IOService.closeKey(acceptKey);
			acceptKey = null;
		}
		
		cancelled = true;
	}
	
	public boolean is_cancelled() {
		return cancelled;
	}
	
}
