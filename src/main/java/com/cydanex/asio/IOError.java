/*
 * Result codes that queued operations carry to their handlers and that synchronous calls such as
 * bind, connect and disconnect return directly. OK means success and operation_cancelled means
 * cancellation, and toString gives each constant a short readable message.
 */
package com.cydanex.asio;

public enum IOError 
{
	OK,
	already_accepting,
	bind_error,
	already_connecting,
	already_connected,
	open_channel_error,
	not_connected,
	connect_error,
	not_connecting,
	channel_closed,
	accept_error,
	not_bound,
	security_error,
	write_error,
	read_error,
	selector_closed,
	select_error,
	operation_cancelled,
	open_selector_error,
	read_eof,
	write_eof,
	already_reading,
	already_waiting,
	buffer_too_small,
	io_error,
	other;
	
	/**
	 * IOService's run loop keeps going only while its own error isOK, so any other constant stops
	 * it.
	 */
	public final boolean isOK()
	{
		if (this == OK)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Lets a handler tell cancellation, for example from Timer.cancel, Acceptor.cancel or a
	 * request made after cancel, apart from a real failure.
	 */
	public final boolean isCancelled()
	{
		if (this == operation_cancelled)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public final String toString()
	{
		switch (this)
		{
			case OK:
				return "OK";
			case already_accepting:
				return "Already accepting";
			case bind_error:
				return "Bind error";
			case already_connecting:
				return "Already connecting";
			case already_connected:
				return "Already connected";
			case open_channel_error:
				return "Open channel error";
			case not_connected:
				return "Not connected";
			case connect_error:
				return "Connect error";
			case not_connecting:
				return "Not connecting";
			case channel_closed:
				return "Channel closed";
			case accept_error:
				return "Accept error";
			case not_bound:
				return "Not bound";
			case security_error:
				return "Security error";
			case write_error:
				return "Write error";
			case read_error:
				return "Read error";
			case selector_closed:
				return "Selector closed";
			case select_error:
				return "Select error";
			case operation_cancelled:
				return  "Operation cancelled";
			case open_selector_error:
				return "Open selector error";
			case read_eof:
				return "Read EOF";
			case write_eof:
				return "Write EOF";
			case already_reading:
				return "Already reading";
			case already_waiting:
				return "Already waiting";
			case buffer_too_small:
				return "Buffer too small";
			case io_error:
				return "I/O error";
			case other:
				return "Other error";
		}
		// Each constant returns from its own case above, so this is reached only if a constant is
		// added without a case.
		return null;
	}

}
