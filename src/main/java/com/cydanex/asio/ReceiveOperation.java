/*
 * Carries one datagram receive: its buffer, callback and the sender's address, set through
 * setSender. Dispatch passes the error and that sender to handle_receive, which gets null if
 * setSender was never called.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

/**
 * Receives a packet from a datagram socket
 */
final class ReceiveOperation extends Operation {
	private final ByteBuffer buffer;
	private final IHandleReceive handler;
	private SocketAddress sender = null;
	
	ReceiveOperation(ByteBuffer buffer, int priority, IHandleReceive callback) {
		super(priority);
		this.buffer = buffer;
		this.handler = callback;
	}
	
	final ByteBuffer getBuffer() {
		return buffer;
	}

	final void setSender(SocketAddress sender) {
		this.sender = sender;
	}
	
	@Override
	final void dispatch() {
		handler.handle_receive(getError(), sender);
	}
}
