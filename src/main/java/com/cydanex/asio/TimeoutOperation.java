package com.cydanex.asio;

/**
 * Extends user Callback into an Operation I/O queue
 * 
 * Calls a callback handler. Comparable using a priority queue
 * based on priority and sequence number. 
 */
final class TimeoutOperation extends Operation {
	private final IHandleTimeout handler;

	TimeoutOperation(IHandleTimeout callback) {
		// Ranks above every socket operation, including a partly written one at MAX_PRIORITY + 1.
		super(1000000000); // above SocketHandler.MAX_PRIORITY + 1
		this.handler = callback;
	}

	@Override
	final void dispatch() {
		handler.handle_timeout(getError());
	}
}
