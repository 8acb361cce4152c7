/*
 * Starts a non-blocking TCP connect by registering the channel for OP_CONNECT with a
 * ConnectOperation attached. The IOService loop then finishes the connect through completeConnect.
 * Every outcome is delivered through completeOperation.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class TCPSocket extends StreamHandler
{
	public TCPSocket(IOService ioservice)
	{
		super(ioservice);
	}
	
	public TCPSocket(IOService ioservice, int priorityDefault)
	{
		super(ioservice, priorityDefault);
	}
	
	public void connect(SocketAddress address, IHandleConnect h)
	{
		// create operation and assign
		ConnectOperation operation = new ConnectOperation(this, address, this.getDefaultPriority(), h);
		
		if (cancelled())
		{
			this.ioservice.completeOperation(operation, IOError.operation_cancelled);
			return;
		}
		
		SelectionKey channelKey = this.getKey();
		if (null != channelKey && channelKey.isValid())
		{
			// A valid key still carrying the ConnectOperation means a connect is in progress; any
			// other attachment means the socket is already set up.
			IOError error = (channelKey.attachment() instanceof ConnectOperation)
				? IOError.already_connecting
				: IOError.already_connected;
			this.ioservice.completeOperation(operation, error);
			return;
		}
		else
		{
			SocketChannel channel = null;
			try {
				channel = SocketChannel.open();
				channel.configureBlocking(false);
				// On a non-blocking channel this typically only starts the connect, and the
				// selector later reports OP_CONNECT.
				channel.connect(operation.getAddress());
				
				this.setKey(this.ioservice.registerChannel(channel, SelectionKey.OP_CONNECT, operation));
			}
			catch(Exception e)
			{
				try {
					if (channel != null) { channel.close(); }
				} catch (Exception e1) {}
				
				this.ioservice.completeOperation(operation, IOError.open_channel_error);
			}
		}
	}	

}
