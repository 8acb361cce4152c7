/*
 * Keeps one TCP connection to a live-data server for subscribers and time-of-server callers. It
 * opens the connection on the first subscription or time request and closes it once nothing is
 * subscribed and no reply is outstanding. Public methods that change state queue their work as
 * custom callbacks on the IOService, and the same service delivers the socket handlers, so the
 * shared fields are only touched from those callbacks. A Connector opens the socket and sends
 * SignIn. The server's SignIn reply creates the keep-alive writer, switches to Connected and
 * resends every subscription. After that, incoming records are routed by type to the handle map,
 * the subscribers, the pending-reply count or the time caller, and errors or Shutdown records
 * disconnect and may schedule a reconnect.
 */
package com.cydanex.dataflow.livedata.tcp.provider;

import com.cydanex.asio.IHandleConnect;
import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IHandleWrite;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.livedata.provider.IConnectionListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.ITimeOfServer;
import com.cydanex.dataflow.livedata.provider.Subscriptions;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.EventRaceWithData;
import com.cydanex.dataflow.livedata.tcp.EventWithData;
import com.cydanex.dataflow.livedata.tcp.HandleAlias;
import com.cydanex.dataflow.livedata.tcp.HandleWithData;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequest;
import com.cydanex.dataflow.livedata.tcp.LiveDataRequestResponse;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.Shutdown;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.protocol.UTCTime;
import com.cydanex.protocol.session.IHandleKeepAliveError;
import com.cydanex.protocol.session.IHandleReadRecordKeepAlive;
import com.cydanex.protocol.session.IHandleWriteKeepAlive;
import com.cydanex.protocol.session.RecordReaderKeepAlive;
import com.cydanex.protocol.session.WriterKeepAlive;
import com.cydanex.utils.Asio;
import com.cydanex.utils.Duration;

import java.net.SocketAddress;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class LiveDataProviderTCP
	implements ILiveDataProvider
{
	/**
	 * Record-ID families: RecordFactoryProvider compares the top 16 bits of each incoming ID
	 * against the response and status values.
	 */
	public static final int idLiveDataRequest          = 0x21100000;
	public static final int idLiveDataRequestResponse  = 0x21200000;
	public static final int idConnectionStatus         = 0x21300000;
	
	private static final Logger logger = Logger.getLogger(LiveDataProviderTCP.class);
	
	/**
	 * The reconnect delay is the wait before retrying a failed connect, the keep-alive interval is
	 * offered in SignIn, and the timeout is the reader's read timeout.
	 */
	private static final Duration reconnectDuration = GallaToDefaults.DefaultReconnect;
	private static final Duration keepAliveDuration = GallaToDefaults.DefaultKeepAlive;
	private static final Duration timeoutDuration   = GallaToDefaults.DefaultTimeout;
	
	private final Subscriptions subscriptions = new Subscriptions();
	/**
	 * Maps server-assigned handles to descriptors. HandleAlias records add entries, HandleWithData
	 * records look them up, and entries are kept across disconnects.
	 */
	private final Map<Integer, TypeDescriptor> handleTypes = new HashMap<Integer, TypeDescriptor>();
	private final List<IConnectionListener> connectionListeners = new LinkedList<IConnectionListener>();
	private final IRecordFactory recordFactory = new RecordFactoryProvider();
	
	private final IOService ioService;
	private final SocketAddress address;
	private final boolean reconnect;
	private final String signInIdentifier;
	private final String signInClient;
	
	/**
	 * The reader exists from a successful connect until disconnect, and disconnect treats a null
	 * reader as "nothing to close". The writer exists only after the server's SignIn arrives.
	 */
	private RecordReaderKeepAlive reader = null;
	private WriterKeepAlive writer       = null;
	private ConnectionState state = ConnectionState.NotConnected;
	private ITimeOfServer timeOfServerListener = null;
	/**
	 * Wall-clock milliseconds when the pending UTCTime request was queued, used to measure the
	 * round trip.
	 */
	private long requestTime;
	/**
	 * Records sent but not yet answered by a LiveDataRequestResponse or UTCTime; it is reset to
	 * zero on every sign-in.
	 */
	private int pendingRequests;
	/**
	 * Last state reported to listeners, so connected and disconnected fire only on a change.
	 */
	private boolean connectionNotified = false;
	
	public LiveDataProviderTCP(
		IOService ios, SocketAddress addr, boolean reconnect,
		String signInId, String signInClient)
	{
		this.ioService = ios;
		this.address = addr;
		
		this.reconnect = reconnect;
		this.signInIdentifier = signInId;
		this.signInClient = signInClient;
	}
	
	/**
	 * Only transitions reach listeners. For example, every dispatched data record calls this with
	 * true, but only the first after a disconnect notifies anyone.
	 */
	private void notifyConnectionState(boolean connected)
	{
		if (connectionNotified != connected) {
			connectionNotified = connected;
			if (connected) {
				for (final IConnectionListener listener : connectionListeners)
					listener.connected();
			} else {
				for (final IConnectionListener listener : connectionListeners)
					listener.disconnected();
			}
		}
	}
	
	/**
	 * Returns at once when there is no reader, so several error callbacks for one failure close
	 * the connection only once.
	 */
	private void disconnect(int reconnectDelaySecs, Object reason)
	{
		if (reader == null) return;
		state = ConnectionState.NotConnected;
		logger.info("Disconnected | " + reason);
		notifyConnectionState(false);
		
		reader.cancel();
		if (writer != null) writer.cancel();
		reader = null;
		writer = null;
		
		// With reconnect off, or nobody waiting for data, the subscriptions and any pending time
		// request are dropped so a later call starts a fresh connection.
		if (!reconnect || (subscriptions.isEmpty() && timeOfServerListener == null)) {
			subscriptions.clear();
			timeOfServerListener = null;
		} else {
			state = ConnectionState.Connecting;
			// The delay has a floor of one second: disconnect(0, ...) waits 1 s, while a Shutdown
			// of severity 5 waits 5 s. reconnectHandler checks again whether anyone still needs
			// the connection.
			Asio.waitFromNowOnce(ioService, new Duration(
				Math.max(1, reconnectDelaySecs),
				Duration.Unit.SECONDS),
				reconnectHandler);
		}
	}
	
	private void dispatchData(TypeDescriptor type, byte[] data)
	{
		// A data record for a subscribed type counts as evidence that data is flowing, so
		// listeners are told connected.
		final ILiveDataListener liveDataListener = subscriptions.getListener(type);
		if (liveDataListener != null) {
			notifyConnectionState(true);
			liveDataListener.liveData(data);
		} else {
			logger.debug("Not subscribing to: " + type);
		}
	}
	
	/**
	 * Every record sent here counts as pending until its reply calls releaseSubscription. The
	 * writer must exist, so callers send only in Connected state.
	 */
	private void sendRecord(IRecord rec)
	{
		++pendingRequests;
		writer.write(RecordWriter.allocate_and_encode(rec), keepAliveWriteHandler);
	}
	
	/**
	 * Example: unsubscribing the only descriptor raises pending to 1, its response drops it to 0,
	 * subscriptions are empty, and the connection closes.
	 */
	private void releaseSubscription()
	{
		--pendingRequests;
		if (pendingRequests == 0 && subscriptions.isEmpty())
			disconnect(0, "No subscriptions - closing connection");
	}
	
	private void sendRequest(TypeDescriptor td, boolean subscribe)
	{
		final LiveDataRequest request = new LiveDataRequest(td, subscribe);
		logger.debug("Sending: " + request);
		sendRecord(request);
	}
	
	@Override
	public String getIdentifier()
	{
		return "tcp " + address;
	}
	
	@Override
	public void getTimeOfServer(final ITimeOfServer timeOfServer)
	{
		if (timeOfServer == null) throw new NullPointerException();
		// While one time request is outstanding, a second caller's request is dropped and that
		// caller is never called back.
		ioService.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback()
			{
				/* Exec: Thread Safe Zone */
				
				if (timeOfServerListener != null) return; // ignore
				
				timeOfServerListener = timeOfServer; // Notify later
				// In Connecting, SendingSignIn or WaitingSignIn nothing is sent yet; the sign-in
				// reply handler sends the UTCTime request once connected.
				if (state == ConnectionState.Connected) {
					sendRecord(new UTCTime(0));
					requestTime = System.currentTimeMillis();
				} else if (state == ConnectionState.NotConnected) {
					state = ConnectionState.Connecting;
					logger.info("Connecting to " + address);
					new Connector(ioService).connect();
				}
			}
		});
	}
	
	@Override
	public void addConnectionListener(final IConnectionListener listener)
	{
		ioService.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback()
			{
				/* Exec: Thread Safe Zone */
				
				connectionListeners.add(listener);
			}
		});
	}
	
	@Override
	public void removeConnectionListener(final IConnectionListener listener)
	{
		ioService.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback()
			{
				/* Exec: Thread Safe Zone */
				
				connectionListeners.remove(listener);
			}
		});
	}
	
	@Override
	public void subscribe(final TypeDescriptor descriptor, final ILiveDataListener listener)
	{
		ioService.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback()
			{
				/* Exec: Thread Safe Zone */
				
				try {
					// The listener is stored before the state check so that a connection still
					// being set up resends it on sign-in. AlreadySet means the descriptor already
					// had a listener; the error is only logged and no request is sent.
					subscriptions.setListener(descriptor, listener);
					if (state == ConnectionState.Connected) {
						sendRequest(descriptor, true);
					} else if (state == ConnectionState.NotConnected) {
						state = ConnectionState.Connecting;
						logger.info("Connecting to " + address);
						new Connector(ioService).connect();
					} // else: subscriptions will be reapplied to newly connected client
				} catch (final Subscriptions.AlreadySet e) {
					logger.warn(null, e);
				}
			}
		});
	}
	
	@Override
	public void unsubscribe(final TypeDescriptor descriptor)
	{
		ioService.add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback()
			{
				/* Exec: Thread Safe Zone */
				
				try {
					// Unsubscribing while disconnected never starts a connection. The response to
					// an "off" request goes through releaseSubscription, which may close the
					// connection.
					subscriptions.clearListener(descriptor);
					if (state == ConnectionState.Connected)
						sendRequest(descriptor, false);
					// else: subscriptions will be reapplied to newly connected client
				} catch (final Subscriptions.NotSet e) {
					logger.warn(null, e);
				}
			}
		});
	}
	
	/**
	 * Connection lifecycle states.
	 */
	private enum ConnectionState
	{
		NotConnected,
		Connecting,
		SendingSignIn,
		WaitingSignIn,
		Connected
	}
	
	/**
	 * Records are handled only in Connected and WaitingSignIn; any record in another state
	 * disconnects with a 20-second reconnect delay.
	 */
	private final IHandleReadRecordKeepAlive readHandler = new IHandleReadRecordKeepAlive()
	{
		@Override
		public final void handle_read_record_keep_alive(IRecord rec)
		{
			/* Exec: Thread Safe Zone */
			
			if (state == ConnectionState.Connected) {
				if (rec == null) {
					logger.warn("Ignoring null record");
					
				} else if (rec instanceof HandleAlias) {
					final HandleAlias ha = (HandleAlias)rec;
					final int handle = ha.getHandle();
					final TypeDescriptor td = ha.getTypeDescriptor();
					// A later alias for the same handle replaces the earlier descriptor.
					handleTypes.put(handle, td);
					logger.debug("Handle " + handle + " = " + td);
					
				} else if (rec instanceof LiveDataRequestResponse) {
					final LiveDataRequestResponse ldrr = (LiveDataRequestResponse)rec;
					final LiveDataRequest ldr = ldrr.getRequest();
					
					String logStr = "Request response: "
						+ ldr.getDescriptor()
						+ " " +  (ldr.subscribe() ? "on" : "off")
						+ " " + (ldrr.isOK() ? "Ok" : (ldrr.isDenied() ? "Denied" : "Error"));
					if (ldrr.getMessage() != null) logStr += " (" + ldrr.getMessage() + ")";
					logger.debug(logStr);
					
					// Ok, Denied and Error responses all release one pending request alike.
					releaseSubscription();
					
				} else if (rec instanceof HandleWithData) {
					final HandleWithData hwd = (HandleWithData)rec;
					final int handle = hwd.getHandle();
					final byte[] data = hwd.getBytes();
					final TypeDescriptor td;
					if ((td = handleTypes.get(handle)) != null)
						dispatchData(td, data);
					else
						logger.warn("Received data (" + td + ") for unknown handle " + handle);
					
				} else if (rec instanceof EventWithData) {
					final EventWithData ewd = (EventWithData)rec;
					dispatchData(new TypeDescriptor(ewd.getEvent(), ewd.getType()), ewd.getBytes());
					
				} else if (rec instanceof EventRaceWithData) {
					final EventRaceWithData ewd = (EventRaceWithData)rec;
					dispatchData(new TypeDescriptor(ewd.getEventRace(), ewd.getType()), ewd.getBytes());
					
				} else if (rec instanceof Shutdown) {
					final Shutdown shutdown = (Shutdown)rec;
					// The Shutdown severity becomes the reconnect delay in seconds.
					disconnect(shutdown.getSeverity(), "Connection shut down | " + shutdown);
					
				} else if (rec instanceof UTCTime) {
					final UTCTime time = (UTCTime)rec;
					if (timeOfServerListener != null) {
						// The server time is shifted by half the round trip, and the other half is
						// passed as the uncertainty. Example: 81 ms round trip gives time + 40
						// with 41, because integer division rounds the first half down.
						final long roundTrip = System.currentTimeMillis() - requestTime;
						timeOfServerListener.gotTimeOfServer(
							time.getTime() + roundTrip / 2, roundTrip - roundTrip / 2);
						timeOfServerListener = null;
						releaseSubscription();
					} else {
						logger.warn("Got unexpected UTCTime record");
					}
					
				} else if (rec instanceof ConnectionStatus) {
					final ConnectionStatus status = (ConnectionStatus)rec;
					// The server's own report of whether its data source is connected drives
					// listener notifications directly.
					notifyConnectionState(status.getConnectedToDataSource());
					
				} else {
					logger.warn("Ignoring record " + rec.getHeader());
				}
				
			} else if (state == ConnectionState.WaitingSignIn) {
				// During sign-in, anything but a SignIn, including null, ends the attempt. A
				// Shutdown uses its severity as the delay, and anything else waits 20 s.
				if (rec == null || !(rec instanceof SignIn)) {
					if (rec != null && rec instanceof Shutdown) {
						final Shutdown shutdown = (Shutdown)rec;
						disconnect(shutdown.getSeverity(), "Connection refused | " + shutdown);
					} else {
						disconnect(20, "Expecting sign-in record");
					}
				} else {
					final SignIn signIn = (SignIn)rec;
					// The writer is built with the keep-alive interval from the server's SignIn;
					// until this point sendRecord cannot be used.
					writer = new WriterKeepAlive(
						reader.getSocket(), keepAliveErrorHandler, signIn.get_keep_alive().inMillis());
					logger.info("Connected to " + signIn.get_identifier() + " (client " + signIn.custom() + ")");
					state = ConnectionState.Connected;
					// Replies to requests sent on an earlier connection can no longer arrive, so
					// the count restarts.
					pendingRequests = 0;
					
					// Re-send the requests of all current subscriptions
					for (TypeDescriptor td: subscriptions.getSubscriptions())
						sendRequest(td, true);
					
					// Ask for the time of server if someone is waiting for it
					if (timeOfServerListener != null) {
						sendRecord(new UTCTime(0));
						requestTime = System.currentTimeMillis();
					}
				}
				
			} else {
				/* should not happen */
				disconnect(20, "Reading in wrong state");
			}
		}
	};
	
	private final IHandleKeepAliveError keepAliveErrorHandler = new IHandleKeepAliveError()
	{
		@Override
		public final void handle_keep_alive_error(IOError error, KeepAliveError cause)
		{
			/* Exec: Thread Safe Zone */
			
			if (cause == KeepAliveError.ReadTimeout) {
				disconnect(5, "Timeout");
			} else {
				disconnect(1, error);
			}
		}
	};
	
	private final IHandleWrite signInWriteHandler = new IHandleWrite()
	{
		@Override
		public final void handle_write(IOError err) {
			/* Exec: Thread Safe Zone */
			
			if (err.isOK())
				state = ConnectionState.WaitingSignIn;
			else
				disconnect(1, err);
		}
	};
	
	/**
	 * One Connector per attempt, owning a fresh socket. It is both the connect and the timeout
	 * handler, so a failed connect retries itself after the reconnect delay until a connect
	 * succeeds or the wait reports an error.
	 */
	private final class Connector
		implements IHandleConnect, IHandleTimeout
	{
		private final TCPSocket socket;
		
		private Connector(IOService ios)
		{
			socket = new TCPSocket(ios);
		}
		
		final void connect()
		{
			socket.connect(address, this);
		}
		
		@Override
		public final void handle_connect(IOError err) {
			if (err.isOK()) {
				// The reader is created before SignIn is written, so the server's reply can be
				// read. Its existence also tells disconnect that there is something to close.
				reader = new RecordReaderKeepAlive(
					socket, recordFactory, readHandler,
					keepAliveErrorHandler, timeoutDuration.inMillis(), 1000);
				
				final SignIn signIn = new SignIn(
					signInIdentifier, signInClient, 0, keepAliveDuration);
				state = ConnectionState.SendingSignIn;
				socket.write(RecordWriter.allocate_and_encode(signIn), signInWriteHandler);
				
			} else {
				// On failure every listener gets the error text and the state stays Connecting
				// while the retry waits.
				for (IConnectionListener listener : connectionListeners) {
					listener.connectError(err.toString());
				}
				Asio.waitFromNowOnce(socket.getIOService(), reconnectDuration, this);
			}
		}
		
		@Override
		public final void handle_timeout(IOError err) {
			if (err.isOK()) {
				connect();
			}
		}
	}
	
	private final IHandleWriteKeepAlive keepAliveWriteHandler = new IHandleWriteKeepAlive()
	{
		@Override
		public final void handle_write_keep_alive(IOError err) {
			/* Exec: Thread Safe Zone */
			if (!err.isOK()) disconnect(1, err);
		}
	};
	
	private final IHandleTimeout reconnectHandler = new IHandleTimeout()
	{
		@Override
		public final void handle_timeout(IOError err)
		{
			/* Exec: Thread Safe Zone */
			
			if (err.isCancelled()) {
				return;
			} else {
				// Subscriptions or the time request may have been dropped during the wait, so this
				// decides again whether to connect.
				if (subscriptions.isEmpty() && timeOfServerListener == null) {
					// Nobody needs this connection anymore
					state = ConnectionState.NotConnected;
				} else {
					state = ConnectionState.Connecting;
					logger.info("Connecting to " + address);
					new Connector(ioService).connect();
				}
			}
		}
	};
}
