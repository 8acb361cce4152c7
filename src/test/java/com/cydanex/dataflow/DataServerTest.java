/*
 * Starts the data server in-process with a live replay file and a stored cache, then talks to it
 * as a client. The first test replays 30 positions at rewritten times. It checks that a TCP live
 * subscriber receives each one with the payload its replay line gave, and that the stored port
 * returns the same records from the cache. The second test uses a file live provider directly and
 * checks that unsubscribing and resubscribing inside a callback lets the replay go on. run gives
 * each IOService its own thread, and Asio.cancel ends it.
 */
package com.cydanex.dataflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.livedata.provider.ILiveDataListener;
import com.cydanex.dataflow.livedata.provider.ILiveDataProvider;
import com.cydanex.dataflow.livedata.provider.LiveDataProviderFactory;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.tcp.StoredDataProviderTCP;
import com.cydanex.utils.Asio;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * The data server on a replay of the sample's first positions: a live client receives what the
 * replay feeds, and a stored client gets the same records back from the cache.
 */
public class DataServerTest {

	static final TypeDescriptor positions = new TypeDescriptor(UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000001"),
			UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000002"), DataTypes.CompetitorPositionRaw);

	static Thread run(final IOService io) {
		Thread thread = new Thread(io);
		thread.start();
		return thread;
	}

	// The sample replay's connect line and positions (type 12): each position sits at the line of its sequence number.
	public static List<String> positionLines() throws IOException {
		List<String> lines = Files.readAllLines(new File("data/sample/replay.txt").toPath());
		// Keeps the lines whose second field is "connected" or 12.
		lines.removeIf(line -> !line.split(" ")[1].matches("connected|12"));
		return lines;
	}

	@Test(timeout = 30000)
	public void liveClientGetsReplayAndStoredClientGetsCache() throws Exception {
		// the sample's first 30 positions, 100 ms apart
		List<String> lines = positionLines().subList(0, 31);
		Map<Long, String> fed = new HashMap<Long, String>();
		List<String> replay = new ArrayList<String>();
		replay.add(lines.get(0));
		for (int i = 1; i < lines.size(); i++) {
			String[] parts = lines.get(i).split(" ", 2);
			// Replaces the first field with 1 + i * 10000, so the records follow at even steps
			// after the connect line.
			replay.add((1 + i * 10000) + " " + parts[1]);
			String[] fields = parts[1].split(" ");
			// Maps the sequence number to the hex payload, so each received record can be checked
			// against what was fed.
			fed.put(Long.parseLong(fields[3]), fields[6]);
		}
		File dir = new File("target/dataserver-test");
		dir.mkdirs();
		Files.write(new File(dir, "replay.txt").toPath(), replay);

		int livePort, storedPort;
		// Two free ports are taken, then released when the try block closes so the server can bind
		// them.
		try (ServerSocket s = new ServerSocket(0); ServerSocket t = new ServerSocket(0)) {
			livePort = s.getLocalPort();
			storedPort = t.getLocalPort();
		}
		Main main = new Main();
		assertTrue(main.parse(new String[] { "live=file:/target/dataserver-test/replay.txt", "live_port=" + livePort,
				"stored_port=" + storedPort, "cache=target/dataserver-test/cache", "cache_node_size=4" }));
		IOService serverIo = new IOService(), clientIo = new IOService();
		ExecutorService executor = Executors.newCachedThreadPool();
		main.start(serverIo, executor);
		Thread serverThread = run(serverIo);

		final List<DataSequenceTimeBytes> received = new ArrayList<DataSequenceTimeBytes>();
		ILiveDataProvider live = LiveDataProviderFactory.createFromUri(new URI("tcp://127.0.0.1:" + livePort), clientIo, "test", "test");
		live.subscribe(positions, new ILiveDataListener() {
			public void liveData(byte[] bytes) {
				synchronized (received) {
					// Runs on the client IO thread; notify wakes the test waiting below.
					received.add(new DataSequenceTimeBytes(ByteBuffer.wrap(bytes), bytes.length));
					received.notify();
				}
			}
		});
		Thread clientThread = run(clientIo);
		synchronized (received) {
			// Waits until the record with sequence 30, the last one fed, has arrived; the test
			// timeout bounds the wait.
			while (received.isEmpty() || received.get(received.size() - 1).getSequence() != 30)
				received.wait();
		}
		for (DataSequenceTimeBytes data : received)
			assertEquals(fed.get(data.getSequence()), String.format("%064X", new BigInteger(1, data.getBytes())));

		StoredDataProviderTCP stored = new StoredDataProviderTCP(clientIo, new InetSocketAddress("127.0.0.1", storedPort));
		// 0 to TimeUtils.futureTime covers every stored time.
		SequenceNumberResult interval = stored.getSequenceInterval(positions, 0, TimeUtils.futureTime);
		assertFalse(interval.error());
		// The cache holds exactly the run the live client saw, from its first record to sequence
		// 30.
		assertEquals(received.get(0).getSequence(), interval.sequenceInterval.getFirst());
		assertEquals(30, interval.sequenceInterval.getLast());
		SequenceDataResult data = stored.getSequenceData(positions, new IntIntervals(interval.sequenceInterval), 1024);
		// The cached records must match the live ones record for record.
		assertEquals(received, new ArrayList<DataSequenceTimeBytes>(data.data));

		// Cancelling both services makes their run calls return, so the joins below finish.
		Asio.cancel(clientIo);
		Asio.cancel(serverIo);
		clientThread.join();
		serverThread.join();
		executor.shutdown();
	}

	@Test(timeout = 10000)
	public void replayGoesOnForASubscriberAfterTheLastOneLeft() throws Exception {
		// The connect line plus the first three positions.
		List<String> lines = positionLines().subList(0, 4);
		for (int i = 1; i < lines.size(); i++)
			lines.set(i, (1 + i * 10000) + " " + lines.get(i).split(" ", 2)[1]);
		File file = new File("target/dataserver-test/resume.txt");
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), lines);
		final IOService io = new IOService();
		final ILiveDataProvider live = LiveDataProviderFactory.createFromUri(file.toURI(), io, "test", "test");
		final List<Long> again = new ArrayList<Long>();
		live.subscribe(positions, new ILiveDataListener() {
			public void liveData(byte[] bytes) {
				// Unsubscribing and subscribing again from inside the callback; the replay must
				// then deliver to the new listener.
				live.unsubscribe(positions);
				live.subscribe(positions, new ILiveDataListener() {
					public void liveData(byte[] bytes) {
						again.add(new DataSequenceTimeBytes(ByteBuffer.wrap(bytes), bytes.length).getSequence());
						// Cancelling the service ends io.run after the first record the new
						// listener receives.
						Asio.cancel(io);
					}
				});
			}
		});
		io.run();
		assertEquals(2L, (long) again.get(0));
	}
}
