/*
 * Carries one read request's buffer and callback; the stream handler reads into getBuffer, and
 * dispatch later passes only the stored error to handle_read.
 */
package com.cydanex.asio;

import java.nio.ByteBuffer;

/**
 * Encapsulates a read_some() operation on an I/O object
 */
final class ReadOperation extends Operation {
	private final ByteBuffer buffer;
	private final IHandleRead handler;

	ReadOperation(ByteBuffer buffer, int priority, IHandleRead callback) {
		super(priority);
		this.buffer = buffer;
		this.handler = callback;
	}
		
	final ByteBuffer getBuffer() {
		return buffer;
	}

	final void dispatch() {
		handler.handle_read(getError());
	}
}
