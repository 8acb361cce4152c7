/*
 * Finishes a pending accept once the listening key is selected: the new client channel is
 * registered with the io service and bound to the waiting socket. The result goes to
 * completeOperation, and dispatch later passes that socket and the error to the accept handler.
 */
package com.cydanex.asio;

import java.nio.channels.ClosedChannelException;
import java.nio.channels.NotYetBoundException;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * Completes an off-thread accept operation
 */
final class AcceptOperation extends Operation {
	private final TCPSocket socket;
	private final int backlog;
	private final IHandleAccept handler;
	
	AcceptOperation(Acceptor acceptor, TCPSocket socket, int backlog, int priority, IHandleAccept callback) {
		super(priority);
		
		this.socket = socket;
		this.backlog = backlog;
		this.handler = callback;
	}
	
	@Override
	final void dispatch() {
		handler.handle_accept(socket, getError());		
	}

	final void completeAccept(SelectionKey key) {
		ServerSocketChannel channel = (ServerSocketChannel) key.channel();
		IOService ioservice = socket.getIOService();
		IOError opError = IOError.OK;
		SocketChannel client = null;
		try {
			// get new accept channel
			client = channel.accept();
			client.configureBlocking(false); 
			// Interest ops of 0 leave the new connection idle until a read or write asks for
			// events; the socket is the key's attachment.
			SelectionKey childKey = ioservice.registerChannel(client, 0, socket);
			socket.setKey(childKey);
			// Clearing interest and attachment stops the listening key from selecting again for
			// this finished operation.
			key.interestOps(0);
			key.attach(null);					
		} catch (ClosedChannelException e) {
			opError = IOError.channel_closed;
		} catch (NotYetBoundException e) {
			opError = IOError.not_bound;
		} catch (SecurityException e) {
			opError = IOError.security_error;
		} catch (Exception e) {
			opError = IOError.accept_error;
		}
		// On any error the listening key is closed and any accepted client channel is closed too;
		// errors while closing are ignored.
		if (!opError.isOK()) {
			// failed.
			IOService.closeKey(key);
			try {
				if (client!=null)
					client.close();
			} catch (Exception ignore) {
			}
		}
		ioservice.completeOperation(this, opError);
	}

	public final int getBacklog() {
		return backlog;
	}
	
}
