package com.cydanex.asio;

/**
 * Extends user Callback into an Operation I/O queue
 * 
 * Calls a callback handler. Comparable using a priority queue
 * based on priority and sequence number. 
 */
final class CustomCallbackOperation extends Operation {
	private final IHandleCustomCallback handler;

	CustomCallbackOperation(IHandleCustomCallback callback, int priority) {
		super(priority);
		this.handler = callback;
	}

	@Override
	final void dispatch() {
		handler.handle_custom_callback();
	}
}
