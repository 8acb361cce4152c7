/*
 * Opens a TCP connection to one address and keeps trying until it succeeds, then hands the
 * connected socket to the callback. connect creates the socket and one ConnectRetrier. That
 * retrier is the handler for both connect attempts and delay timers, so each failed attempt arms a
 * timer and each expired timer starts a new attempt on the same socket.
 */
package com.cydanex.asio.session;

import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.net.SocketAddress;

// Retries the connection after a fixed delay until it succeeds
public class PersistentConnect {
	private PersistentConnect() {}

	private static final class ConnectRetrier implements IHandleConnect, IHandleTimeout {
		private final TCPSocket socket;
		private final SocketAddress address;
		private final IHandlePersistentConnect callback;
		private final Duration timeout;

		private ConnectRetrier(
				final TCPSocket socket,
				final SocketAddress address,
				final IHandlePersistentConnect callback,
				final Duration timeout) {
			this.socket = socket;
			this.address = address;
			this.callback = callback;
			this.timeout = timeout;
		}

		public final void handle_connect(final IOError error) {
			if (error.isOK())
				callback.handle_persistent_connect(socket);
			else
				Asio.waitFromNowOnce(socket.getIOService(), timeout, this);
		}
		
		public final void handle_timeout(final IOError error) {
			// A timer that finishes with a non-OK result ends the cycle with no new attempt, and
			// the callback is never called.
			if (error.isOK())
				socket.connect(address, this);
		}
	};

	public static void connect(
			final IOService service,
			final SocketAddress address,
			final IHandlePersistentConnect callback,
			final Duration timeout) {
		final TCPSocket socket = new TCPSocket(service);
		socket.connect(address, new ConnectRetrier(socket, address, callback, timeout));
	}
}
