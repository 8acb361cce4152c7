/*
 * Datagram socket that can also be connected. bind, connect, receive and send open a non-blocking
 * DatagramChannel on first use and register it with no interest ops and this object attached.
 * While unconnected, it keeps one pending receive and a send queue drained on OP_WRITE. connect
 * and disconnect toggle the connected flag read by onReadable and onWritable. fail completes this
 * class's operations and then, through super.fail, whatever StreamHandler holds.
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

/**
 * Datagram socket. Once connect() succeeds, readiness events go to the StreamHandler stream path
 * instead of the datagram path below, except read events while a datagram receive is pending.
 */
public class UDPSocket extends StreamHandler
{
	/**
	 * Sends waiting for OP_WRITE on the unconnected path, ordered by Operation's comparison.
	 */
	private final PriorityQueue<SendOperation> sendQueue = new PriorityQueue<SendOperation>();
	/**
	 * At most one outstanding datagram receive; while set, read events come to the datagram branch
	 * even when connected.
	 */
	private ReceiveOperation receiveOp = null;
	/**
	 * Set only after DatagramChannel.connect succeeds and cleared only by a successful disconnect.
	 */
	private boolean connected = false;
	
	public UDPSocket(IOService ioservice, int priany)
	{
        super (ioservice, priany);
	}
	
	public UDPSocket(IOService ioservice)
	{
		super (ioservice);
	}
	
	public IOError bind(int port)
	{
		DatagramChannel channel;
		SelectionKey key = this.getKey();
		
		// A channel opened by an earlier call is reused rather than replaced.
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
	
	public IOError connect(SocketAddress addr)
	{
		SelectionKey key;
		DatagramChannel channel;
		
		// Checked before any channel work, so a second connect returns already_connected without
		// touching the channel.
		if (connected)
		{
			return IOError.already_connected;
		}
		
		key = this.getKey();
		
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
			// Connecting a DatagramChannel involves no handshake and completes within this call,
			// so the result is returned directly rather than through a handler.
			channel.connect(addr);
		}
		catch(IOException e)
		{
			return IOError.connect_error;
		}
		
		this.connected = true;
		
		return IOError.OK;
	}
	
	public IOError disconnect()
	{
		DatagramChannel channel;
		
		if (!this.connected)
		{
			return IOError.not_connected;
		}
		
		// connected is true only after connect() stored a key, so getKey is non-null here.
		channel = (DatagramChannel)getKey().channel();
		
		try {
			channel.disconnect();
		} catch (IOException e)
		{
			return IOError.io_error;
		}
		
		this.connected = false;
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
		
		// Checked after the channel is opened, so a rejected receive still leaves the channel
		// registered.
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
	
	private IOError sendDatagram(DatagramChannel channel, SendOperation op)
	{
		try {
			int n = channel.send(op.getBuffer(), op.getAddress());
			this.recordWrite((long) n);
			// In non-blocking mode send transmits the whole datagram or nothing, so 0 means there
			// is no room right now.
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
	
	public void send(ByteBuffer buf, SocketAddress addr, IHandleSend h, int pri)
	{
		SendOperation op = new SendOperation(buf, addr, Math.min(pri, 999999998), h);
		
		if (cancelled())
		{			
			this.ioservice.completeOperation(op, IOError.operation_cancelled);
			return;
		}
		
		// An empty buffer completes as OK with no channel access.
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
		// A direct send happens only with an empty queue, which keeps queued datagrams first; a
		// zero-byte result goes to the queue instead of completing.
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
	final void onReadable()
	{
		// A connected socket is read through the stream logic, unless a datagram receiveOp is
		// pending; that one is completed by the datagram path below.
		if (connected && this.receiveOp == null)
		{
			super.onReadable();
			return;
		}
		
		SelectionKey key = this.getKey();
		IOError errorCode = IOError.OK;
		DatagramChannel channel = (DatagramChannel)key.channel(); 

		try {
			// Example: a position of 0 before and 512 after a 512-byte datagram records 512 bytes
			// read.
			int n = this.receiveOp.getBuffer().position();
			SocketAddress addr = channel.receive(this.receiveOp.getBuffer());
			// receive returns null when no datagram is ready; that is reported as read_error and
			// closes the key.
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
		
		// Dropping OP_READ after a successful read means another receive() must re-arm it.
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
	
	@Override
	final void onWritable()
	{
		if (connected)
		{
			super.onWritable();
			return;
		}
		
		// One datagram per writable event, completed with sendDatagram's result, buffer_too_small
		// included, without being requeued.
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
	final void fail(IOError error)
	{
		// This class's datagram operations are failed first, then StreamHandler's through
		// super.fail.
		if (receiveOp != null)
		{
			this.ioservice.completeOperation(receiveOp, error);
			this.receiveOp = null;
		}
		while (!this.sendQueue.isEmpty())
		{
			this.ioservice.completeOperation(this.sendQueue.poll(), error);
		}
		
		super.fail(error);
	}
	
	private SelectionKey openChannel(int priany) throws IOException
	{
		DatagramChannel channel;
		channel = DatagramChannel.open();
		channel.configureBlocking(false);
		return this.ioservice.registerChannel(channel, 0, this);
	}
}
