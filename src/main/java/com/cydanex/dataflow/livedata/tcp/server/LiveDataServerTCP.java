package com.cydanex.dataflow.livedata.tcp.server;

import com.cydanex.asio.Acceptor;
import com.cydanex.asio.IHandleAccept;
import com.cydanex.asio.IHandleCustomCallback;
import com.cydanex.asio.IHandleTimeout;
import com.cydanex.asio.IOError;
import com.cydanex.asio.IOService;
import com.cydanex.asio.TCPSocket;
import com.cydanex.asio.Timer;
import com.cydanex.asio.record.RecordWriter;
import com.cydanex.autolog.Logger;
import com.cydanex.dataflow.livedata.server.ILiveDataServer;
import com.cydanex.dataflow.livedata.server.ISubscriptionInfo;
import com.cydanex.dataflow.livedata.server.Subscriptions;
import com.cydanex.dataflow.livedata.tcp.ConnectionStatus;
import com.cydanex.dataflow.livedata.tcp.HandleWithData;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.protocol.SignIn;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.utils.Duration;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * LiveData protocol implementation for servers. Servers are receivers of LiveData, clients connect 
 * to them in order to receive LiveData for subscribed DACL's. Uses user-supplied permissions
 * system to decide whether or not to allow clients to connect (supply requested group in SignIn record)
 * and to control which DACL's each client may subscribe to.
 */
public class LiveDataServerTCP implements ILiveDataServer {
	
	private final static Logger log = Logger.getLogger(LiveDataServerTCP.class);
	
	protected final Duration signinTimeout = new Duration(10L, Duration.Unit.SECONDS);
	protected final Duration minimumClientKeepAlive = new Duration(2L, Duration.Unit.SECONDS);
	protected final Duration serverKeepAlive = GallaToDefaults.DefaultKeepAlive;
	private final Duration timeout = GallaToDefaults.DefaultTimeout;
	final Duration idleTimeout = new Duration(10L, Duration.Unit.SECONDS);
	private final Duration statsInterval = new Duration(5L, Duration.Unit.SECONDS);
	private final Subscriptions<ClientIO> subscriptions;
	private final Set<ClientIO> clients = new HashSet<ClientIO>();
	private final Acceptor acceptor;
	private final Timer statsTimer;
	private final int maxConnections;
	private final String name;
	private final IClientPermissionsProvider permissionsProvider;
	private final List<IServerListener> listeners = new LinkedList<IServerListener>(); 
	final int maxQueuedWrites;
	private long nextStatsTime;
	private int connectionCounter = 0, connectionCount = 0;
	private int recordsIn, recordsOut;
	private long lastReadCount, lastWriteCount;
	private boolean connectionStatus = false;
	int queuedWrites = 0;
	
	/**
	 * Create a new server
	 * @param ioService The associated io service
	 * @param permissionsProvider Permissions provider
	 * @param portNumber The port to listen on
	 * @param name The name for this server (reported to clients)
	 * @param maxConnections The maximum number of connections for this server. When the number of connections
	 * is reached, the server will no longer accept new connections until old clients leave.
	 * @param maxQueuedWrites The maximum number of writes to queue before disconnecting a client that cannot keep up
	 */
	public LiveDataServerTCP(IOService ioService, IClientPermissionsProvider permissionsProvider, int portNumber, String name, int maxConnections, int maxQueuedWrites) {
		this.name = name;
		this.maxConnections = maxConnections;
		this.maxQueuedWrites = maxQueuedWrites;
		this.subscriptions = new Subscriptions<ClientIO>();
		this.acceptor = new Acceptor(ioService, portNumber);
		// Stats are collected only when info logging is on; statsTimer is null otherwise and every
		// stats access checks for that.
		this.statsTimer = log.isInfoEnabled() ? new Timer(ioService) : null;
		this.permissionsProvider = permissionsProvider;
		
		if (statsTimer != null) {
			this.nextStatsTime = System.currentTimeMillis();
			resetStats();
		}
		
		startAccepting();
	}
	
	/** Start accepting new connections **/
	private void startAccepting() {
		log.info("Listening on port " + this.acceptor.getPort());
		this.acceptor.accept(acceptHandler);
	}
	
	/** Drop a connection in the connection count, enabling new connections if the maximum
	 * was reached.
	 *  **/
	private void releaseConnectionSlot() {
		// Accepting stopped when the count reached the maximum, so it resumes before the count is
		// decremented, but not after the acceptor was cancelled.
		if (this.connectionCount == this.maxConnections && !this.acceptor.is_cancelled()) 
			startAccepting();
		this.connectionCount --;
	}
	
	 /** Reset IO stats **/
	private void resetStats() {
		IOService ioService = acceptor.getIOService();
		recordsOut = 0;
		recordsIn = 0;
		lastReadCount = ioService.get_read_count();
		lastWriteCount = ioService.get_write_count();
		// Adding the interval to the previous expiry time keeps ticks on a fixed schedule without
		// drift: with 5 s intervals, ticks at t0+5 s, t0+10 s, and so on.
		nextStatsTime += statsInterval.inMillis();
		statsTimer.set_expire_time(nextStatsTime);
		statsTimer.wait(statsHandler);
	}
	
	/** Add a listener for client events; call it before the io service runs **/
	public void addListener(IServerListener listener) {
		listeners.add(listener);
	}
	
	/** Get the permission object for a signing-in client, calling the provider **/
	final IClientPermissions permissionsFor(SignIn signIn) {
		return this.permissionsProvider.getPermissions(signIn.get_group());
	}
	
	/**
	 * Add a new client after successful sign-in
	 * @param socket Socket to use for the client
	 * @param permissions Permission settings as obtained from providers
	 * @param keepAlive The keep-alive interval to use for this client
	 * @param clientId The client ID for this client
	 */
	final void addClient(TCPSocket socket, IClientPermissions permissions, Duration keepAlive, int clientId) {
		socket.setDefaultPriority(permissions.getPriority());
		ClientIO clientIO = new ClientIO(keepAlive, timeout, clientId, permissions, this, socket);
		clients.add(clientIO);
		log.info("Added client " + clientId + " (" + clients.size() + " clients)");
		for (IServerListener listener : listeners) listener.addedClient(clientId);
		// A client joining while the source is connected is told so immediately, because
		// updateConnectionStatus only broadcasts on change.
		if (connectionStatus) clientIO.send(RecordWriter.allocate_and_encode(new ConnectionStatus(true)));
	}
	
	 /** Notify listeners that a client sign-in failed **/
	final void notifySigninFailed(int clientId, String denyReason) {
		log.info("Signin failed "+clientId+" | "+denyReason+" ("+connectionCount+" connections)");
		for (IServerListener listener : listeners) listener.signinFailed(clientId, denyReason);
		this.releaseConnectionSlot();
	}
	
	final String getName() {
		return this.name;
	}
	
	/** Remove a client, from this.clients **/
	final void removeClient(ClientIO worker) {
		// Subscriptions are dropped first so that later data sends no longer reach the removed
		// client.
		subscriptions.removeAll(worker);
		clients.remove(worker);
		releaseConnectionSlot();
		int clientId = worker.getClientId();
		log.info("Removed client "+clientId+" ("+clients.size()+" clients, "+connectionCount+" connections)");
		for (IServerListener listener : listeners) listener.removedClient(clientId);
	}
	
	 /** Add a subscription for a DACL. 
	 * @throws Subscriptions.AlreadySet **/
	final int addSubscription(TypeDescriptor typeDescriptor, ClientIO worker) throws Subscriptions.AlreadySet {
		return this.subscriptions.addObject(typeDescriptor, worker);
	}
	
	/** Remove a subscription.
	 * @throws Subscriptions.NotSet **/
	final void removeSubscription(TypeDescriptor typeDescriptor, ClientIO worker) throws Subscriptions.NotSet {
		this.subscriptions.removeObject(typeDescriptor, worker);
	}
	
	/** 
	 * Add a subscription info object. The object will be notified of new incoming subscriptions 
	 * for DACL's this server will receive data for.
	 * @param subscriptionInfo The object
	 */
	@Override
	public void addSubscriptionInfo(final ISubscriptionInfo subscriptionInfo) {
		// Public entry points post their work onto the IO service thread, so subscriptions and
		// clients are only touched from that thread.
		acceptor.getIOService().add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback() {
				subscriptions.addSubscriptionInfo(subscriptionInfo);
			}
		});
	}
	
	/** 
	 * Remove a subscription info object that was added using {@link #addSubscriptionInfo(ISubscriptionInfo)}
	 * @param subscriptionInfo The object
	 */
	@Override
	public void removeSubscriptionInfo(final ISubscriptionInfo subscriptionInfo) {
		acceptor.getIOService().add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback() {
				subscriptions.removeSubscriptionInfo(subscriptionInfo);
			}
		});
	}
	
	/**
	 * Send data for a DACL 
	 * @param typeDescriptor The DACL
	 * @param data The data
	 */
	@Override
	public void send(final TypeDescriptor typeDescriptor, final byte[] data) {
		acceptor.getIOService().add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback() {
				updateConnectionStatus(true);
				recordsIn ++;
				Subscriptions.Entry<ClientIO> entry;
				if ((entry = subscriptions.getObjects(typeDescriptor)) != null) {
					// One encoded buffer is shared by all subscribers; each gets a duplicate so
					// that positions are independent while the content is not copied.
					ByteBuffer buffer = RecordWriter.allocate_and_encode(new HandleWithData(entry.handle, data));
					recordsOut += entry.objects.size();
					
					// kick off workers whose queued writes reached the maximum
					LinkedList<ClientIO> toKick = new LinkedList<ClientIO>();
					for (ClientIO worker : entry.objects) {
						if (worker.getPendingWrites() >= maxQueuedWrites) toKick.add(worker);
						else worker.send(buffer.duplicate());
					}
					for (ClientIO worker : toKick) worker.disconnect("Write queue too large");
				}
			}
		});
	}

	@Override
	public void setConnectionStatus(final boolean connected) {
		acceptor.getIOService().add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback() {
				updateConnectionStatus(connected);
			}
		});
	}
	
	/** 
	 * Handle accepting connections
	 */
	private final IHandleAccept acceptHandler = new IHandleAccept() {
		@Override
		public final void handle_accept(TCPSocket socket, IOError info) {
			if (!info.isCancelled()) {
				if (info.isOK()) {
					// The connection counts from accept onward, covering sign-in; it is released
					// either by notifySigninFailed or by removeClient.
					connectionCount ++;
					int clientId = ++connectionCounter;
					log.info("New connection " + clientId + " (" + connectionCount + " connections)");
					for (IServerListener listener : listeners) listener.newConnection(clientId);
					new SignInIO(LiveDataServerTCP.this, socket, clientId).start();
				} else log.warn("Accept error");
				// At the maximum, accepting stops until releaseConnectionSlot resumes it.
				if (connectionCount < maxConnections) startAccepting();
			} else log.debug("Accept cancelled");
		}
	};
	
	 /** 
	  * Handle periodic checks for server stats. 
	  **/
	private final IHandleTimeout statsHandler = new IHandleTimeout() {
		@Override
		public final void handle_timeout(IOError info) {
			if (info.isOK()) {
				IOService ioService = acceptor.getIOService();
				long nReadsDiff = (ioService.get_read_count() - lastReadCount), nWritesDiff = (ioService.get_write_count() - lastWriteCount);
				// With the 5 s interval, secs is 5.0, so 10000 bytes read gives 2000 b/s.
				float secs = statsInterval.inMillis() * 0.001F;
				log.info(
					"I/O stats: " +
					"reads " + LiveDataServerTCP.formatRate(nReadsDiff / secs) + "b/s" + 
					", writes " + LiveDataServerTCP.formatRate(nWritesDiff / secs) + "b/s" +  
					", in " + LiveDataServerTCP.formatRate(recordsIn / secs) + "/s" +
					", out " + LiveDataServerTCP.formatRate(recordsOut / secs) + "/s" +
					", clients " + clients.size() + 
					", avg " + (clients.isEmpty() ? "-" : LiveDataServerTCP.formatRate((recordsOut / secs) / (clients.size()))) + "/client/s" +
					", queued " + queuedWrites
				);
				resetStats();
			}
		}
	};
	
	/** 
	 * Set the current connection status. Sends the status to all clients on change.
	 */
	private void updateConnectionStatus(boolean connected) {
		if (this.connectionStatus != connected) {
			this.connectionStatus = connected;
			ByteBuffer buffer = RecordWriter.allocate_and_encode(new ConnectionStatus(connected));
			for (ClientIO worker : clients) worker.send(buffer.duplicate());
		}
	}
	
	 /** Format a rate value **/
	private static String formatRate(float value) {
		// Values up to 9999 are shown as is; above that they are shown in units of 1024, for
		// example 20480 gives "20 k".
		int v = Math.round(value);
		if (v <= 9999) return v + " ";
		v = Math.round(value / 1024F);
		if (v <= 9999) return v + " k";
		v = Math.round(value / (1024F * 1024F));
		return v + " M";
	}

	@Override
	public void cancel() {
		acceptor.getIOService().add_custom_callback(new IHandleCustomCallback() {
			@Override
			public final void handle_custom_callback() {
				acceptor.cancel();
				if (statsTimer != null) statsTimer.cancel();
				// The set is copied because disconnect removes each client from clients during the
				// loop.
				for (ClientIO client : new ArrayList<ClientIO>(clients)) client.disconnect("Killed by parent"); 
			}
		});
	}
}
