/*
 * Carries one write request's buffer and callback; the stream handler drains getBuffer, possibly
 * over several calls, and dispatch reports only the stored error.
 */
package com.cydanex.asio;

import java.nio.ByteBuffer;

/**
 * Encapsulates a write() operation on an I/O object
 */
final class WriteOperation extends Operation {
	private final ByteBuffer buffer;
	private final IHandleWrite handler;
	
	WriteOperation(ByteBuffer buffer, int priority, IHandleWrite callback) {
		super(priority);
		this.buffer = buffer;
		this.handler = callback;
	}
	
	final ByteBuffer getBuffer() {
		return buffer;
	}

	@Override
	final void dispatch() {
		handler.handle_write(getError());
	}
}
