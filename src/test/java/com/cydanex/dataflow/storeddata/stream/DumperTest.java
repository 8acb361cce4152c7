/*
 * Runs the data server on two free ports over the sample block file and then runs the dumper
 * against the server's stored port. It then reads the block file the dumper wrote and checks each
 * record against the sample's position lines. The server's IO loop runs on its own thread while
 * the dumper's main runs on the test thread, and cancelling the IO service ends that thread before
 * the dump is read. A second test runs the dumper straight on the block file for a race that has
 * no times.
 */
package com.cydanex.dataflow.storeddata.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cydanex.asio.IOService;
import com.cydanex.dataflow.DataServerTest;
import com.cydanex.dataflow.data.DataSequenceTimeBytes;
import com.cydanex.dataflow.data.DataTypes;
import com.cydanex.dataflow.protocol.TypeDescriptor;
import com.cydanex.dataflow.storeddata.SequenceDataResult;
import com.cydanex.dataflow.storeddata.SequenceNumberResult;
import com.cydanex.dataflow.storeddata.url.StoredDataProviderUrl;
import com.cydanex.utils.Asio;
import com.cydanex.utils.IntIntervals;
import com.cydanex.utils.TimeUtils;

import java.io.File;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.Test;

/**
 * The dumper against the data server serving the sample's block file: the block file it writes
 * reads back as the sample replay's positions.
 */
public class DumperTest {

	@Test(timeout = 30000)
	public void dumpFromStoredServerReadsBack() throws Exception {
		int livePort, storedPort;
		// Binding to port 0 lets the system choose two free ports, but both sockets close before
		// the server binds them, so the ports are likely, not certain, to still be free.
		try (ServerSocket s = new ServerSocket(0); ServerSocket t = new ServerSocket(0)) {
			livePort = s.getLocalPort();
			storedPort = t.getLocalPort();
		}
		new File("target/dumper-test").mkdirs();
		com.cydanex.dataflow.Main server = new com.cydanex.dataflow.Main();
		// The assertion stops the test before start if the server refuses these arguments.
		assertTrue(server.parse(new String[] { "stored=file:/data/sample/stored.blocks", "live_port=" + livePort,
				"stored_port=" + storedPort, "cache=target/dumper-test/cache" }));
		IOService io = new IOService();
		ExecutorService executor = Executors.newCachedThreadPool();
		server.start(io, executor);
		Thread serverThread = new Thread(io);
		serverThread.start();

		// This Main is the dumper in this package, not the server's Main, and the server is
		// cancelled as soon as it returns, so the dump must be complete by then.
		Main.main(new String[] { "source=tcp://127.0.0.1:" + storedPort, "dump=target/dumper-test/race.blocks",
				"event=0e7a1c52-5d1b-4c35-9a7e-000000000001", "race=0e7a1c52-5d1b-4c35-9a7e-000000000002", "limit=100" });
		// Cancelling the IO service lets the loop that serverThread runs return, which the join
		// below waits for.
		Asio.cancel(io);
		serverThread.join();
		executor.shutdown();

		TypeDescriptor positions = new TypeDescriptor(UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000001"),
				UUID.fromString("0e7a1c52-5d1b-4c35-9a7e-000000000002"), DataTypes.CompetitorPositionRaw);
		StoredDataProviderUrl dump = new StoredDataProviderUrl(new File("target/dumper-test/race.blocks").toURI().toURL());
		// Asking from time 0 to the far future gives the whole sequence range held for this event,
		// race and type.
		SequenceNumberResult interval = dump.getSequenceInterval(positions, 0, TimeUtils.futureTime);
		assertEquals(1, interval.sequenceInterval.getFirst());
		assertEquals(219, interval.sequenceInterval.getLast());
		// A limit of 1000 is above the 219 records, so one call reads every record in the
		// interval.
		SequenceDataResult data = dump.getSequenceData(positions, new IntIntervals(interval.sequenceInterval), 1000);
		assertEquals(219, data.data.size());
		List<String> lines = DataServerTest.positionLines();
		for (DataSequenceTimeBytes record : data.data) {
			// Each record's sequence is an index into the sample's position lines: fields 2 and 3
			// hold the date and time, and field 7 holds the payload as 64 upper-case hex digits,
			// which %064X rebuilds from the bytes read as an unsigned number with its leading
			// zeros kept.
			String[] fields = lines.get((int) record.getSequence()).split(" ");
			assertEquals(TimeUtils.parseDate(fields[2] + " " + fields[3]).getTime(), record.getTime());
			assertEquals(fields[7], String.format("%064X", new BigInteger(1, record.getBytes())));
		}
	}

	@Test(timeout = 10000)
	public void restrictorOfARaceWithoutTimesEndsTheDump() {
		new File("target/dumper-test").mkdirs();
		// Deleting the file first means the exists check can only pass if this run wrote it.
		new File("target/dumper-test/untimed.blocks").delete();
		// A random race id has no start or stop times, so with the restrictor on the dump ends
		// early, yet a file must still be left behind.
		Main.main(new String[] { "source=file:/data/sample/stored.blocks", "dump=target/dumper-test/untimed.blocks",
				"event=0e7a1c52-5d1b-4c35-9a7e-000000000001", "race=" + UUID.randomUUID(), "restrictor=on" });
		assertTrue(new File("target/dumper-test/untimed.blocks").exists());
	}
}
