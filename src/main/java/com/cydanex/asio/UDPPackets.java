/*
 * Unconnected UDP endpoint that the IOService selector drives as a SocketHandler. bind, receive
 * and send open a non-blocking DatagramChannel on first use. receive keeps at most one
 * ReceiveOperation and arms OP_READ. send tries the datagram at once, and queues it and arms
 * OP_WRITE only when earlier sends are queued or the channel had no room. onReadable and
 * onWritable finish that work on readiness, and fail completes everything outstanding with one
 * error.
 */
package com.cydanex.asio;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.util.PriorityQueue;

public class UDPPackets extends SocketHandler
{
	/**
	 * Sends waiting for OP_WRITE, ordered by Operation's comparison rather than strictly by
	 * arrival.
	 */
	private final PriorityQueue<SendOperation> sendQueue = new PriorityQueue<SendOperation>();
	/**
	 * The single outstanding receive; while non-null, further receive calls fail with
	 * already_reading.
	 */
	private ReceiveOperation receiveOp = null;
	
	public UDPPackets(IOService ioservice, int priany)
	{
        super (ioservice, priany);
	}
	
	public UDPPackets(IOService ioservice)
	{
		super (ioservice);
	}
	
	public IOError bind(int port)
	{
		DatagramChannel channel;
		SelectionKey key = this.getKey();
		
		// A channel opened earlier by send or receive is reused rather than replaced.
		if (key == null)
		{
			try {
				key = openChannel(this.getDefaultPriority());
				this.setKey(key);
			} catch(IOException e) {
				return IOError.open_channel_error;
			}
		}
		
		try {
			channel = (DatagramChannel)key.channel();
			channel.socket().bind(new InetSocketAddress(port));
		}
		catch(IOException e)
		{
			return IOError.bind_error;
		}
		
		return IOError.OK;
	}
	
	public void receive(ByteBuffer buf, IHandleReceive h, int pri)
	{
		ReceiveOperation op = new ReceiveOperation(buf, Math.min(pri, 999999998), h);
		
		if (cancelled())
		{
			this.ioservice.completeOperation(op, IOError.operation_cancelled);
			return;
		}
		
		// check key already defined
		SelectionKey key = this.getKey();
		if (key == null)
		{
			try {
				key = openChannel(pri);  
				this.setKey(key);
			} catch (IOException e) {
				this.ioservice.completeOperation(op, IOError.open_channel_error);
				return;
			}
		}
		
		// This check follows channel opening, so a rejected receive still leaves a channel open
		// and registered.
		if (null != this.receiveOp)
		{
			this.ioservice.completeOperation(op, IOError.already_reading);
			return;
		}
		this.receiveOp = op;

		key.interestOps(key.interestOps() | SelectionKey.OP_READ);
	}
	
	public void receive(ByteBuffer buf, IHandleReceive h)
	{
		receive(buf, h, this.getDefaultPriority());
	}
	
	public void send(ByteBuffer buf, SocketAddress addr, IHandleSend h, int pri)
	{
		SendOperation op = new SendOperation(buf, addr, Math.min(pri, 999999998), h);
		
		if (cancelled())
		{			
			this.ioservice.completeOperation(op, IOError.operation_cancelled);
			return;
		}
		
		// An empty buffer completes as OK without touching the channel.
		if ( !buf.hasRemaining() )
		{
			this.ioservice.completeOperation(op, IOError.OK);
			return;
		}

		// check channel already opened
		SelectionKey key = this.getKey();
		if (key == null)
		{
			try {
				key = openChannel(pri);
				this.setKey(key);
			} catch (IOException e) {
				this.ioservice.completeOperation(op, IOError.open_channel_error);
				return;
			}
		}
		
		IOError error;
		// Sending directly only when nothing is queued keeps queued datagrams ahead of this one; a
		// zero-byte send, buffer_too_small, goes to the queue instead of completing.
		if (sendQueue.isEmpty() && (error = this.sendDatagram((DatagramChannel)key.channel(), op)) != IOError.buffer_too_small)
		{
			this.ioservice.completeOperation(op, error);
			if (!error.isOK())
			{
				IOService.closeKey(key);
			}
		}
		else
		{
			this.sendQueue.add(op);
			// Only the first queued send arms OP_WRITE, and it stays armed until onWritable
			// empties the queue.
			if (this.sendQueue.size() == 1)
			{
				key.interestOps(key.interestOps() | SelectionKey.OP_WRITE);
			}
		}
	}
	
	public void send(ByteBuffer buf, SocketAddress addr, IHandleSend h)
	{
		this.send(buf, addr, h, this.getDefaultPriority());
	}
	
	@Override
	final void onWritable()
	{
		// One queued send per writable event, completed with whatever sendDatagram returned,
		// buffer_too_small included, without being requeued.
		SendOperation op = this.sendQueue.poll();
		SelectionKey key = this.getKey(); 
		IOError errorCode = this.sendDatagram((DatagramChannel)key.channel(), op);
		
		this.ioservice.completeOperation(op, errorCode);
		
		if (errorCode == IOError.OK || errorCode == IOError.buffer_too_small)
		{
			if (this.sendQueue.isEmpty())
			{
				key.interestOps(key.interestOps() & ~SelectionKey.OP_WRITE);
			}
		}
		else
		{
			IOService.closeKey(key);
		}
	}
	
	@Override
	final void onReadable()
	{
		SelectionKey key = this.getKey();
		IOError errorCode = IOError.OK;
		DatagramChannel channel = (DatagramChannel)key.channel(); 

		try {
			// Example: a position of 10 before and 74 after a 64-byte datagram records a read of
			// 64.
			int n = this.receiveOp.getBuffer().position();
			SocketAddress addr = channel.receive(this.receiveOp.getBuffer());
			// A null sender means no datagram was waiting; that becomes read_error and closes the
			// key.
			if (addr != null)
			{
				this.recordRead(this.receiveOp.getBuffer().position() - n);
				this.receiveOp.setSender(addr);
			}
			else
			{
				errorCode = IOError.read_error;
			}
		} catch (ClosedChannelException e) {
			errorCode = IOError.channel_closed;
		} catch (IOException e) {
			errorCode = IOError.read_error;
		}
		
		// Success drops OP_READ, so nothing more is signalled until the next receive() arms it.
		if (errorCode.isOK())
		{
			key.interestOps(key.interestOps() & ~SelectionKey.OP_READ);
		}
		else
		{
			IOService.closeKey(key);
		}
		
		this.ioservice.completeOperation(this.receiveOp, errorCode);
		this.receiveOp = null;
	}
	
	private IOError sendDatagram(DatagramChannel channel, SendOperation op)
	{
		try {
			// In non-blocking mode DatagramChannel.send transmits the whole datagram or nothing,
			// so 0 means there is no buffer space right now.
			int n = channel.send(op.getBuffer(), op.getAddress());
			this.recordWrite((long) n);
			if (n == 0)
			{
				return IOError.buffer_too_small;
			}
		} catch (ClosedChannelException e) {
			return IOError.channel_closed;
		} catch (IOException e) {
			return IOError.write_error;
		}
		return IOError.OK;
	}
	
	@Override
	final void fail(IOError error)
	{
		// Called from IOService.abortAll; the pending receive and every queued send get the same
		// error.
		if (this.receiveOp != null)
		{
			this.ioservice.completeOperation(this.receiveOp, error);
			this.receiveOp = null;
		}
		while (!this.sendQueue.isEmpty())
		{
			this.ioservice.completeOperation(this.sendQueue.poll(), error);
		}
	}
	
	private SelectionKey openChannel(int priany) throws IOException
	{
		DatagramChannel channel;
		channel = DatagramChannel.open();
		channel.configureBlocking(false);
		// Registered with no interest ops and this object as the attachment, which the selector
		// loop casts to SocketHandler.
		return this.ioservice.registerChannel(channel, 0, this);
	}
}
