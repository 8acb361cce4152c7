/*
 * Serves one signed-in client: a keep-alive reader delivers its records, subscribe and unsubscribe
 * requests are checked and applied to the server's shared subscription table, time queries get an
 * immediate reply, and everything goes out through a keep-alive writer on the same socket. The
 * number of subscriptions drives an idle timer that is armed only while that number is zero. When
 * the timer fires, a Shutdown record is queued and the disconnect waits for the next successful
 * write completion. Each send and each write completion adjusts both this client's and the
 * server's pending-write counters.
 */
package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.livedata.server.Subscriptions;
import com.cydanex.dataflow.livedata.tcp.HandleAlias;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.UTCTime;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class ClientIO 
implements IHandleTimeout, IHandleKeepAliveError, IHandleReadRecordKeepAlive, IHandleWriteKeepAlive {
	
	private final static Logger log = Logger.getLogger(ClientIO.class);
	/**
	 * Shared by all clients; it builds time queries and live data requests and returns null for
	 * any other record ID.
	 */
	private final static IRecordFactory recordFactory = new RecordFactoryServer();
	
	private final int clientId;
	private final LiveDataServerTCP server;
	private final RecordReaderKeepAlive reader;
	private final WriterKeepAlive writer;
	private final IClientPermissions permissions;
	/**
	 * Null while the client holds at least one subscription, and re-armed whenever the count drops
	 * back to zero.
	 */
	private Timer timeoutTimer;
	private int subscriptionCount = 0;
	/**
	 * Set only by the idle timeout; once it is non-null, the next successful write completion
	 * disconnects the client.
	 */
	private String shutdownReason = null;
	/**
	 * The server compares this with maxQueuedWrites and disconnects clients whose queue reaches
	 * it.
	 */
	private int pendingWrites = 0;
	
	public ClientIO(Duration duration, Duration timeout, int clientId, IClientPermissions permissions, LiveDataServerTCP server, TCPSocket socket) {
		this.clientId = clientId;
		this.permissions = permissions;
		this.server = server;
		this.reader = new RecordReaderKeepAlive(socket, recordFactory, this, this, timeout.inMillis());
		this.writer = new WriterKeepAlive(this.reader.getSocket(), this, duration.inMillis());
		// A new client has no subscriptions, so the idle timer starts at once.
		this.timeoutTimer = Asio.waitFromNowOnce(socket.getIOService(), server.idleTimeout, this);
	}
	
	 /** Log a message with the client ID **/
	private void log(Object message) {
		log.debug("("+clientId+") "+message);
	}
	
	final void disconnect(Object info) {
		// Disconnect can be reached from keep-alive errors, failed writes, the idle shutdown, a
		// server kick or cancel, so repeat calls return here; otherwise removeClient would release
		// the connection slot twice.
		if (this.reader.is_cancelled()) return;
		if (info != null) log(info);
		this.reader.cancel();
		this.writer.cancel();
		if (this.timeoutTimer != null) this.timeoutTimer.cancel();
		// The server drops all of this client's subscriptions and frees its connection slot.
		this.server.removeClient(this);
		log("Disconnected");
	}
	
	/** Handle reading a record from the client **/
	@Override
	public void handle_read_record_keep_alive(IRecord record) {
		if (record == null) 
			log("Ignoring unknown record");
		else if (record instanceof LiveDataRequest) { 
			LiveDataRequest request = (LiveDataRequest) record;
			log("Received request: " + request);
			
			TypeDescriptor typeDescriptor = request.getDescriptor();
			// At most one of these ends up set, because the subscription is only attempted when
			// denied is null.
			String problem = null, denied = null;
			int handle = 0;
			try {
				if (request.subscribe()) {
					denied = permissions.maySubscribeTo(typeDescriptor, clientId);
					// The handle is the server-assigned alias that is sent to the client in a
					// HandleAlias record.
					if (denied == null)
						handle = this.server.addSubscription(typeDescriptor, this);
				} else 
					this.server.removeSubscription(typeDescriptor, this); // no permission check for un-subscription
			} catch (Subscriptions.AlreadySet e) {
				problem = "Already subscribes";
			} catch (Subscriptions.NotSet e) {
				problem = "Subscription non-existent";
			}
			
			if (denied != null) {
				log("Access denied");
				sendRecord(LiveDataRequestResponse.createDenied(request, denied));
			} else if (problem != null) {
				log("(Un)subscription error, "+problem);
				sendRecord(LiveDataRequestResponse.createError(request, problem));
			} else {
				log("Request ok");
				sendRecord(LiveDataRequestResponse.createOK(request));
				// The OK response is queued before the HandleAlias record, so the client sees the
				// confirmation first.
				if (request.subscribe()) {
					this.sendRecord(new HandleAlias(handle, typeDescriptor));
					// Only the first subscription stops the idle timer; for example, a count going
					// from 0 to 1 cancels it, and from 1 to 2 leaves it null.
					if (subscriptionCount == 0) {
						timeoutTimer.cancel();
						timeoutTimer = null;
					}
					subscriptionCount ++;
				} else {
					// This is only reached after a removal succeeded, so it undoes an earlier
					// increment.
					subscriptionCount --;
					if (subscriptionCount == 0) 
						timeoutTimer = Asio.waitFromNowOnce(this.reader.getSocket().getIOService(), server.idleTimeout, this);
				}
			}
		} else if (record instanceof UTCTime) {
			this.sendRecord(new UTCTime(TimeUtils.getUTCTime()));
		} else 
			log("Ignoring unknown record " + record.getHeader() + ", " + record);
	}

	@Override
	public void handle_keep_alive_error(IOError info, KeepAliveError error) {
		Object reason;
		// A read timeout gets a readable reason; any other error logs the IOError itself.
		if (error == KeepAliveError.ReadTimeout) reason = "Connection timeout";
		else reason = info;
		this.disconnect(reason);
	}

	@Override
	public void handle_write_keep_alive(IOError info) {
		// Both counters drop for every completed write, failed or not, which keeps them in step
		// with send.
		this.server.queuedWrites --;
		this.pendingWrites --;
		if (info.isOK()) {
			if (shutdownReason != null) disconnect(shutdownReason);
		} else {
			disconnect(info);
		}
	}

	@Override
	public void handle_timeout(IOError info) {
		// Only an expiry that reports OK acts here; the disconnect is deferred so that the
		// Shutdown record is written before the socket is cancelled.
		if (info.isOK()) { // we're idle, tell the client and disconnect once the record is written
			shutdownReason = "No subscriptions, shutting down";
			this.sendRecord(new Shutdown(1, "No subscriptions"));
		} 
	}
	
	final int getClientId() {
		return this.clientId;
	}
	
	final void send(ByteBuffer data) {
		// This is the server-wide total reported in the I/O stats.
		this.server.queuedWrites++;
		this.pendingWrites ++;
		writer.write(data, this);
	}
	
	final int getPendingWrites() {
		return this.pendingWrites;
	}
	
	/** Send a record to the client **/
	private void sendRecord(IRecord record) {
		this.send(RecordWriter.allocate_and_encode(record));
	}
	
	@Override
	public int hashCode() {
		// Identity is the client ID alone, so the client set and the subscription table treat
		// instances with equal IDs as the same client.
		return this.clientId;
	}
	
	@Override
	public boolean equals(Object other) {
		if (other instanceof ClientIO) {
			if (this.clientId == ((ClientIO)other).clientId) return true;
		}
		return false;
	}
}
