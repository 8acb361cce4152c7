/*
 * Finishes a non-blocking connect when the socket's key is selected, turning the finishConnect
 * result or exception into an IOError. It then hands the operation to the io service, so dispatch
 * later reports that error to the connect handler.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.NoConnectionPendingException;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * Completes an off-thread connect operation
 */
final class ConnectOperation extends Operation {		
	private final	TCPSocket socket;
	private final 	SocketAddress address;
	private final	IHandleConnect handler;

	ConnectOperation(TCPSocket socket, SocketAddress address, int priority, IHandleConnect handler) {
		super(priority);
		this.socket = socket;
		this.address = address;
		this.handler = handler;
	}

	final SocketAddress getAddress() {
		return address;
	}
	
	@Override
	final void dispatch() {
		handler.handle_connect(getError());
	}

	final void completeConnect(SelectionKey key) {
		SocketChannel channel = (SocketChannel) key.channel();
		IOService ioservice = socket.getIOService();					
		IOError opError;
		try {
			// A false return from finishConnect means the connect has not finished yet; here it is
			// reported as connect_error rather than waited on.
			opError = (channel.finishConnect()) ? IOError.OK : IOError.connect_error;
		} catch (NoConnectionPendingException e) {
			opError = IOError.not_connecting;
		} catch (ClosedChannelException e) {
			opError = IOError.channel_closed;
		} catch (Exception e) {
			opError = IOError.connect_error;
		}
		if (opError.isOK()) {
			// we are now connected. Place the socket in idle mode
			key.interestOps(0);
			key.attach(socket); // replace ConnectOperation in attachment until we read or write			
		} else {
			// failed.
			socket.setKey((SelectionKey) null);
			IOService.closeKey(key);
		}
		ioservice.completeOperation(this,opError);		
	}
}
