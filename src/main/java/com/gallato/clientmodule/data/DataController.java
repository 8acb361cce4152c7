package com.gallato.clientmodule.data;

import com.cydanex.asio.IOService;
import com.cydanex.autolog.Logger;
import com.cydanex.client.io.DataControllerAsio;
import com.cydanex.client.io.TypeController;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;
import com.cydanex.utils.Asio;
import com.cydanex.utils.SystemUtils;
import com.cydanex.utils.Threads;

import java.io.FileNotFoundException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Controls access to live and stored data. Creates an {@link IOService} to run in and forwards
 * subscriptions ({@link TypeController} instances) to the underlying controller.
 */
public class DataController implements Runnable {
	private static final Logger logger = Logger.getLogger(DataController.class);
	private final DataControllerAsio asioController;
	private final IOService ioService = new IOService();
	/**
	 * This cached pool is shared with the underlying controller. run() shuts it down once the I/O
	 * service returns.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new Threads.ThreadFactory("STRD-", 4));
	private TimeListener timeListener;

	public interface Listener extends DataControllerAsio.Listener {
	}
	public interface TimeListener extends DataControllerAsio.TimeListener {
	}

	/**
	 * Creates helper objects.
	 * @param liveUri url with live data
	 * @param storedUri url with stored data
	 * @param listener listener passed to the underlying controller
	 */
	public DataController(URI liveUri, URI storedUri, Listener listener) throws FileNotFoundException, MalformedURLException {
		// Both providers are bound to the same IOService. The live provider is also given a client
		// tag and this process's global UUID.
		asioController = new DataControllerAsio(ioService, executor,
			LiveDataProviderFactory.createFromUri(liveUri, ioService, "TTCM", SystemUtils.globalUUID.toString()),
			StoredDataProviderFactory.createFromUri(storedUri, ioService), listener);
	}

	/**
	 * Checks whether there is a live data source
	 * @return true if there is live data
	 */
	public boolean hasLiveData() {
		return asioController.hasLiveData();
	}

	/**
	 * Checks whether there is a stored data source
	 * @return true if there is stored data
	 */
	public boolean hasStoredData() {
		return asioController.hasStoredData();
	}

	/**
	 * Adds an entry.
	 * @param entry entry to add
	 */
	public void add(TypeController entry) {
		asioController.add(entry);
	}

	/**
	 * Removes an entry.
	 * @param entry entry to remove
	 */
	public void remove( TypeController entry) {
		asioController.remove(entry);
	}

	private boolean running = false;
	/**
	 * Starts live and stored data, runs the I/O service until it returns and then shuts down the executor.
	 */
	@Override public void run() {
		asioController.startLive();
		asioController.startStored();
		Thread.currentThread().setPriority(Thread.NORM_PRIORITY);
		// running is set only after both sources have started. A getUtcTime call made before this
		// point is stored, not sent.
		synchronized (this) {
			running = true;
			// This sends the request that getUtcTime deferred because run had not yet been called.
			if (timeListener != null) asioController.getUtcTime(timeListener);
		}
		// This blocks until the I/O service returns. Everything after it is shutdown work.
		Asio.runIOService(ioService, logger);
		running = false;
		try { executor.shutdown(); } catch (Exception ex) { logger.warn("Error during executor shutdown", ex); }
		// This waits up to 300 seconds for executor tasks. An interrupt or a timeout is ignored,
		// and run returns anyway.
		try { executor.awaitTermination(300, TimeUnit.SECONDS); } catch (Exception ignore) {}
	}

	/** Requests UTC time.
	 * @param timeListener listener to receive the UTC time
	 */
	public synchronized void getUtcTime(final TimeListener timeListener) {
		// Only one deferred listener is kept, so a second call before run replaces the first.
		if (running) asioController.getUtcTime(timeListener);
		// This saves the req, since it was invoked before run method was called
		else this.timeListener=timeListener;
	}

	/**
	 * Stops live data and, if requested, stored data.
	 * @param waitForStored if set, stored data is stopped as well
	 */
	public void stop(boolean waitForStored) {
		// Live data is always stopped. Stored data is stopped only on request, so stop(false)
		// leaves stored retrieval running.
		asioController.stopLive();
		if (waitForStored) asioController.stopStored();
	}

}
