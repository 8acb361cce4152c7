/*
 * Runs DataControllerAsio against a stored-data provider on a single-thread executor, with one
 * type controller whose stored-data check blocks until the test releases it. The semaphore tells
 * the test that a fetch is under way, so stored data can be stopped and started again at exactly
 * that moment. The listener records begin, end and stopped in the order they are reported.
 */
package com.cydanex.client.io;

import static org.junit.Assert.assertEquals;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.StoredDataProviderFactory;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DataControllerAsioTest {

	/**
	 * Stored data stopped while a fetch runs and started again before the fetch returns: the
	 * listener hears the end of the stopped run, and the new run fetches and ends once.
	 */
	@Test(timeout = 10000)
	public void storedDataStoppedDuringAFetchEndsAndRunsAgain() throws Exception {
		// Synchronized because the listener may be called from the executor thread while the test
		// thread later reads the list.
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		IOService io = new IOService();
		ExecutorService executor = Executors.newSingleThreadExecutor();
		DataControllerAsio controller = new DataControllerAsio(io, executor, null,
				StoredDataProviderFactory.createFromUri(new URI("file:/data/sample/stored.blocks"), io), new DataControllerAsio.Listener() {
			public void liveDataConnected() { }
			public void liveDataDisconnected() { }
			public void liveDataConnectError(String error) { }
			public void storedDataBegin() { events.add("begin"); }
			public void storedDataEnd() { events.add("end"); }
			public void storedDataProgress(float progress) { }
			public void storedDataError(String error) { }
			public void stopped() { events.add("stopped"); }
		});
		final Semaphore fetching = new Semaphore(0);
		final CountDownLatch release = new CountDownLatch(1);
		controller.add(new TypeController(new TypeDescriptor(UUID.randomUUID(), 50)) {
			public void liveData(byte[] bytes) { }
			@Override
			void checkStoredData() {
				fetching.release();
				try {
					// An interrupt is ignored here, so the fetch simply returns.
					release.await();
				} catch (InterruptedException e) {
				}
			}
		});
		controller.startStored();
		// Waits until the first fetch has started, so the stop below falls inside it.
		fetching.acquire();
		controller.stopStored();
		controller.startStored();
		// The latch stays open once counted down, so the second fetch does not block either.
		release.countDown();
		// A second acquire succeeds only once the restarted run has fetched again.
		fetching.acquire();
		executor.shutdown();
		// Shutdown lets the queued work finish; awaiting it ensures all six events are recorded
		// before the assertion.
		executor.awaitTermination(5, TimeUnit.SECONDS);
		assertEquals(Arrays.asList("begin", "end", "stopped", "begin", "end", "stopped"), events);
	}
}
