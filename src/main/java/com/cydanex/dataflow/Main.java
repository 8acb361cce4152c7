/*
 * Parses the command-line parameters, then builds a cache fed by a live and a stored upstream
 * provider, a live data TCP server bridged to that cache, and a stored data TCP server, all on one
 * io service that then runs on the main thread. main calls parse, then start, then
 * Asio.runIOService, in that order. A failed parse, or an exception from start, ends main before
 * the io service runs. The parameter fields are filled by parse and read only inside start, so
 * start must not be called before parse succeeds.
 */
package com.cydanex.dataflow;

import com.cydanex.asio.IOService;
import com.cydanex.autolog.Configurator;
import com.cydanex.autolog.Level;
import com.cydanex.autolog.Logger;
import com.cydanex.autolog.PrintStreamLogger;
import com.cydanex.dataflow.cache.CacheFeaturesAll;
import com.cydanex.dataflow.cache.DataCache;
import com.cydanex.dataflow.livedata.LiveDataBridge;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.livedata.tcp.server.ClientPermissionsAll;
import com.cydanex.dataflow.livedata.tcp.server.LiveDataServerTCP;
import com.cydanex.dataflow.livedata.tcp.server.ServerListenerLog;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;
import com.cydanex.dataflow.storeddata.tcp.StoredDataTcpBridge;
import com.cydanex.protocol.GallaToDefaults;
import com.cydanex.utils.Asio;
import com.cydanex.utils.SystemUtils;
import com.cydanex.utils.Threads;
import com.cydanex.utils.programparameters.IntParameter;
import com.cydanex.utils.programparameters.StringParameter;
import com.cydanex.utils.programparameters.URIParameter;

import java.io.File;
import java.net.URI;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Runs the data server: live data from an upstream source relayed to subscribers through a cache,
 * and stored data served from the cache and an upstream stored source.
 */
public class Main {

	/**
	 * Assigned in the static initializer only after Configurator.init has set the level to INFO
	 * and the output to standard out.
	 */
	public static final Logger logger;

	static {
		Configurator.init(Level.INFO, PrintStreamLogger.STDOUT);
		logger = Logger.getLogger(Main.class);
	}

	/**
	 * Each parameter field names one command-line option; parse hands all nine to
	 * GallaToDefaults.parseParameters, and start reads their values.
	 */
	final URIParameter live = new URIParameter("live", "upstream live data: tcp://host:port of a live data server, or file:/<ASCII replay> (relative to the working directory)", false);
	final StringParameter stored = new StringParameter("stored", "upstream stored data: file:/<block file> (relative to the working directory), http://<block file> or tcp://host:port of a stored data server", false, false);
	final IntParameter livePort = new IntParameter("live_port", "port of the live data server", 1, 65535, GallaToDefaults.DataServer_live_port);
	final IntParameter storedPort = new IntParameter("stored_port", "port of the stored data server", 1, 65535, GallaToDefaults.DataServer_stored_port);
	final StringParameter cache = new StringParameter("cache", "folder of the cache's disk-backed tables", false, "cache");
	/**
	 * With the defaults, the cache keeps 1000 nodes of 65536 bytes each in memory, 65,536,000
	 * bytes in all.
	 */
	final IntParameter cacheNodes = new IntParameter("cache_nodes", "table nodes the cache keeps in memory", 1, Integer.MAX_VALUE, 1000);
	final IntParameter cacheNodeSize = new IntParameter("cache_node_size", "bytes per table node", 4, Integer.MAX_VALUE, 65536);
	/**
	 * One limit serves both servers: start passes it to the live data server and to the stored
	 * data bridge.
	 */
	final IntParameter clients = new IntParameter("clients", "most clients of each server at once", 1, Integer.MAX_VALUE, 100);
	final StringParameter name = new StringParameter("name", "name the live data server gives its clients", false, "DataServer");

	/**
	 * Returns false when the arguments don't parse; main then returns without building anything.
	 */
	public boolean parse(String[] args) {
		return GallaToDefaults.parseParameters(args, live, stored, livePort, storedPort, cache, cacheNodes, cacheNodeSize, clients, name);
	}

	/**
	 * Builds the providers, the cache and both servers on the io service; the bridge starts before
	 * the io service runs, as subscriptions are not replayed to a later bridge.
	 */
	public DataCache start(IOService ioService, Executor executor) throws Exception {
		// stored is optional; when it is unset, the stored provider factory gets a null URI.
		URI storedUri = stored.isSet() ? new URI(stored.getString()) : null;
		// A relative cache folder is resolved by File against the working directory; every type is
		// cached, as CacheFeaturesAll answers true for live and stored data alike.
		DataCache dataCache = new DataCache(ioService,
				LiveDataProviderFactory.createFromUri(live.getURI(), ioService, "DataServer", SystemUtils.globalUUID.toString()),
				StoredDataProviderFactory.createFromUri(storedUri, ioService),
				new CacheFeaturesAll(), new File(cache.getString()), cacheNodes.getInt(), cacheNodeSize.getInt());

		// ClientPermissionsAll lets every client connect and subscribe; the write queue limit is
		// the DataServer value from GallaToDefaults.
		LiveDataServerTCP liveServer = new LiveDataServerTCP(ioService, new ClientPermissionsAll(), livePort.getInt(), name.getString(),
				clients.getInt(), GallaToDefaults.LiveDataServerTCP_clientWriteQueueLimit_DataServer);
		// Client connects, failed sign-ins, sign-ins and departures are logged at INFO.
		liveServer.addListener(new ServerListenerLog());
		new LiveDataBridge(dataCache, liveServer).start();

		// 0 asks the stored data clients for no limit of requests per connection
		new StoredDataTcpBridge(ioService, storedPort.getInt(), clients.getInt(), 0, dataCache, executor).start_accept();
		// main ignores the returned cache.
		return dataCache;
	}

	public static void main(String[] args) {
		Main main = new Main();
		if (!main.parse(args))
			return;
		// The main thread becomes the io thread, so it takes the io thread priority before the io
		// service runs on it.
		Thread.currentThread().setPriority(GallaToDefaults.ioThreadPriority);
		IOService ioService = new IOService();
		try {
			// Stored data work goes to a cached thread pool whose factory is given the STRD-
			// prefix and the stored data thread priority.
			main.start(ioService, Executors.newCachedThreadPool(new Threads.ThreadFactory("STRD-", GallaToDefaults.storedDataThreadPriority)));
		} catch (Exception e) {
			// Only the exception message is logged; main then returns without running the io
			// service.
			logger.error(e.getMessage());
			return;
		}
		// Runs the io service on this thread, with the logger passed along.
		Asio.runIOService(ioService, logger);
	}

}
