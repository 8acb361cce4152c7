/*
 * Carries one outgoing datagram buffer and destination address until a socket sends it, then
 * reports the stored IOError to its IHandleSend.
 */
package com.cydanex.asio;

import java.net.SocketAddress;
import java.nio.ByteBuffer;

final class SendOperation extends Operation
{
	private final ByteBuffer buffer;
	private final SocketAddress address;
	private final IHandleSend handler;
	
	SendOperation(ByteBuffer buffer, SocketAddress address, int pri, IHandleSend h)
	{
		super(pri);
		this.buffer = buffer;
		this.address = address;
		this.handler = h;
	}
	
	final ByteBuffer getBuffer()
	{
		return buffer;
	}
	
	final SocketAddress getAddress()
	{
		return address;
	}

	/**
	 * Called from IOService.runExpired after completeOperation has set the error.
	 */
	@Override
	final void dispatch()
	{
		handler.handle_send(this.getError());
	}

}
