/*
 * Runs the sign-in handshake for one accepted connection before it becomes a ClientIO. A timer
 * bounds the whole exchange, a single SignIn record is read, and a reply is written. Only after
 * that write succeeds is the client handed to the server. A rejection is still written, as a
 * Shutdown record, and the failure is reported from the write callback so the client receives the
 * reason first.
 */
package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IHandleReadRecord;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.RecordReader;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.SignIn;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.Pair;

public class SignInIO implements IHandleWrite, IHandleReadRecord {
	
	private final static Logger log = Logger.getLogger(SignInIO.class);
	
	private final LiveDataServerTCP server;
	private final TCPSocket socket;
	private final int clientId;
	private final Timer timeoutTimer;
	private IClientPermissions permissions;
	private Duration keepAlive;
	/**
	 * A non-null value marks the sign-in as rejected, so handle_write fails the connection instead
	 * of adding the client.
	 */
	private String denyReason = null;
	
	public SignInIO(LiveDataServerTCP server, TCPSocket socket, int clientId) {
		this.server = server;
		this.socket = socket;
		this.clientId = clientId;
		// The timer starts at construction, and start must then be called to begin reading.
		this.timeoutTimer = Asio.waitFromNowOnce(socket.getIOService(), server.signinTimeout, this.timeoutHandler);
	}
	
	public void start() {
		new RecordReader(socket, SignIn.signInFactory).read_record(this);
	}
	
	private final IHandleTimeout timeoutHandler = new IHandleTimeout() {
		@Override
		public final void handle_timeout(IOError info) {
			if (info.isOK()) {
				SignInIO.this.fail("Timeout");
			}
		}
	};
	
	private void fail(String reason) {
		// Both the timeout and the read or write errors can reach this method; the guard ensures
		// notifySigninFailed releases the connection slot only once.
		if (socket.cancelled()) return;
		socket.cancel();
		timeoutTimer.cancel();
		server.notifySigninFailed(clientId, reason);
	}

	@Override
	public void handle_read_record(IRecord record, IOError info) {
		if (info.isOK()) {
			// A null record covers IDs that the sign-in factory does not know.
			if (record == null || !(record instanceof SignIn)) {
				fail("Expecting sign-in record");
				return;
			}
			SignIn recordSignIn = (SignIn) record;
			log.debug("("+clientId+") Received sign-in | "+recordSignIn);
			
			IRecord response = null;
			keepAlive = recordSignIn.get_keep_alive();
			// For example, a client asking for a keep-alive of 1 second is below the 2-second
			// minimum and gets Shutdown code 100.
			if (keepAlive.compareTo(server.minimumClientKeepAlive) < 0) {
				this.denyReason = "Keep-alive too low ("+keepAlive+" < "+server.minimumClientKeepAlive+")";
				response = new Shutdown(100, denyReason);
			} else {
				permissions = server.permissionsFor(recordSignIn);
				Pair<String, Short> denyInfo;
				if ((denyInfo = permissions.mayConnect()) != null) {
					String reason = denyInfo.first();
					// A missing denial code is sent as 0.
					short denyCode = (denyInfo.second() == null ? 0 : (short) denyInfo.second());
					this.denyReason = "Access denied";
					if (reason != null) this.denyReason += " | "+reason;
					response = new Shutdown(denyCode, reason);
				} else response = new SignIn(null, server.getName(), clientId, server.serverKeepAlive);
			}
			socket.write(RecordWriter.allocate_and_encode(response), this);
		} else fail(info.toString());
	}

	@Override
	public void handle_write(IOError info) {
		if (info.isOK()) {
			if (denyReason == null) {
				// The timer must stop before the hand-over; otherwise a later expiry would cancel
				// the socket that ClientIO now uses.
				timeoutTimer.cancel();
				server.addClient(socket, permissions, keepAlive, clientId);
			} else fail(denyReason);
		} else fail(info.toString());
	}

}
